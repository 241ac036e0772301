/*
 * onCreate reads everything the screen needs in one read transaction. It keeps projects and
 * applications as two lists of equal length. Customers, rigs, tank mixes and applicators sit in
 * lists whose order matches their widgets, so a position chosen on screen indexes straight into
 * the matching list. createJob writes the new project in one write transaction and then calls
 * startJob. startJob reads the rig, booms and applicators back in a transaction of its own before
 * handing the job to the app-wide dashboard.
 */
package com.dorlero.MapItFast.ValnoTo;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.ApplicationSummary;
import app.spray.ApplicatorTable;
import app.spray.CertifiedApplicatorStore;
import app.spray.CustomerDao;
import app.spray.JobRecord;
import app.spray.MapRecord;
import app.spray.ProjectApplicationStore;
import app.spray.ProjectRef;
import app.spray.SprayJob;
import app.spray.SprayProjectStore;
import app.spray.SprayRecord2;
import app.spray.SprayRecord3;
import app.spray.SprayBatch;
import app.spray.SprayRigDatabase;
import app.spray.SprayUnitBoomDao;
import app.spray.TankMixDao;
import app.spray.ValnoToRecord;

/**
 * Lists the stored applications of every ValnoTo project. Picking one loads its spray rig, boom
 * sections and applicators, starts it as the dashboard's job and closes with RESULT_OK. A new job
 * is made from a name, a customer, a rig, a tank mix and the certified applicators chosen, stored as
 * application 1 of a new local project, and started the same way. An ad-hoc tank mix built on
 * ValnotoAdhocTankMix joins the tank mix list and is chosen.
 */
public class SetupValnoToProjectActivity extends AppCompatActivity {

    /**
     * Request code for the ad-hoc tank mix screen, matched in onActivityResult.
     */
    private static final int ADHOC_TANK_MIX = 1;

    /**
     * Same length as applications: entry i is the project of application i, so a project with
     * three applications appears three times.
     */
    private final List<JobRecord> projects = new ArrayList<>();
    private final List<SprayRecord2> applications = new ArrayList<>();
    /**
     * These four lists are filled once in onCreate and read by position from their spinner or list
     * view; tankMixes can also grow in onActivityResult.
     */
    private final List<ProjectRef> customers = new ArrayList<>();
    private final List<ApplicationSummary> rigs = new ArrayList<>();
    private final List<ValnoToRecord> applicators = new ArrayList<>();
    private final List<SprayBatch> tankMixes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_spray_logger_project);

        List<String> labels = new ArrayList<>();
        BaseDatabase helper = ValnoToDatabase.getInstance(this);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // One transaction covers all the reads. An exception anywhere is logged and the lists
            // keep whatever was loaded up to that point, so the screen still opens.
            db.beginTransaction();
            List<JobRecord> all = new SprayProjectStore(db).getAll();
            ProjectApplicationStore appStore = new ProjectApplicationStore(db);
            for (JobRecord project : all) {
                for (SprayRecord2 app : appStore.listByProject(project.projectId)) {
                    projects.add(project);
                    applications.add(app);
                    // A label such as "North field, App#2", shown at the same position as the pair
                    // just stored.
                    labels.add(project.getName() + ", App#" + app.applicationNumber);
                }
            }
            StringBuilder message = new StringBuilder();
            CustomerDao customerDao = new CustomerDao(db);
            // Each query is given fresh order and condition objects with nothing added to them,
            // and fills the list passed to it.
            customerDao.query(customerDao.new OrderClauseList(), customerDao.new ConditionList(), customers, message);
            SprayRigDatabase rigDatabase = new SprayRigDatabase(db);
            rigDatabase.query(rigDatabase.new OrderBy(), rigDatabase.new WhereClause(), rigs, message);
            TankMixDao tankMixDao = new TankMixDao(db);
            tankMixDao.query(tankMixDao.new OrderByClause(), tankMixDao.new WhereClause(), tankMixes, message);
            CertifiedApplicatorStore applicatorStore = new CertifiedApplicatorStore(db);
            applicatorStore.query(applicatorStore.new OrderSpec(), applicatorStore.new FilterSet(), applicators, message);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            // db stays null only when opening the database failed, in which case no transaction
            // was begun and none must be ended.
            if (db != null) {
                db.endTransaction();
                helper.isPendingWrite();
            }
        }

        // Names are added in list order, so spinner position i is customers.get(i); the same holds
        // for the rigs, tank mixes and applicators below.
        List<String> customerNames = new ArrayList<>();
        for (ProjectRef customer : customers) {
            customerNames.add(customer.projectName);
        }
        ((Spinner) findViewById(R.id.sl_setup_customer)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerNames));
        List<String> rigNames = new ArrayList<>();
        for (ApplicationSummary rig : rigs) {
            rigNames.add(rig.name);
        }
        ((Spinner) findViewById(R.id.sl_setup_rig)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, rigNames));
        List<String> tankMixNames = new ArrayList<>();
        for (SprayBatch tankMix : tankMixes) {
            tankMixNames.add(tankMix.name);
        }
        ((Spinner) findViewById(R.id.sl_setup_tank_mix)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tankMixNames));
        findViewById(R.id.sl_setup_adhoc_tank_mix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SetupValnoToProjectActivity.this, ValnotoAdhocTankMix.class), ADHOC_TANK_MIX);
            }
        });
        List<String> applicatorNames = new ArrayList<>();
        for (ValnoToRecord applicator : applicators) {
            applicatorNames.add(applicator.firstName);
        }
        ((ListView) findViewById(R.id.sl_setup_applicators)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, applicatorNames));
        findViewById(R.id.sl_setup_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createJob();
            }
        });

        ListView list = (ListView) findViewById(R.id.sl_setup_project_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both parallel lists, giving the project and its application
                // together.
                startJob(projects.get(position), applications.get(position));
            }
        });

        Button cancel = (Button) findViewById(R.id.sl_setup_project_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }

    /**
     * The ad-hoc screen returns the new mix's TankMixId as the result data.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled ad-hoc screen leave everything unchanged.
        if (requestCode == ADHOC_TANK_MIX && resultCode == Activity.RESULT_OK) {
            SprayBatch adhoc = new SprayBatch();
            // The id arrives as the text of the data URI and must parse as an integer, otherwise
            // NumberFormatException is thrown.
            adhoc.groupId = Integer.valueOf(data.getData().toString());
            adhoc.name = getString(R.string.sl_adhoc_tank_mix);
            // The mix goes into the list and into the adapter in the same order, so spinner
            // positions and list indexes still match; the new last entry is then selected.
            tankMixes.add(adhoc);
            Spinner tankMix = (Spinner) findViewById(R.id.sl_setup_tank_mix);
            ((ArrayAdapter<String>) tankMix.getAdapter()).add(adhoc.name);
            tankMix.setSelection(tankMixes.size() - 1);
        }
    }

    /**
     * Stores a new local project (negative id) with application 1 on the chosen rig and the
     * chosen applicators, then starts it.
     */
    private void createJob() {
        Spinner customer = (Spinner) findViewById(R.id.sl_setup_customer);
        Spinner rig = (Spinner) findViewById(R.id.sl_setup_rig);
        Spinner tankMix = (Spinner) findViewById(R.id.sl_setup_tank_mix);
        ListView chosen = (ListView) findViewById(R.id.sl_setup_applicators);

        JobRecord project = new JobRecord();
        project.setName(((EditText) findViewById(R.id.sl_setup_job_name)).getText().toString());
        // A spinner with no items reports position -1, so the customer, rig and tank mix are each
        // left unset when their list is empty.
        if (customer.getSelectedItemPosition() >= 0) {
            project.setCustomer(customers.get(customer.getSelectedItemPosition()).projectName);
        }
        // The project's year is the current year on the device clock.
        project.year = org.joda.time.DateTime.now().getYear();
        SprayRecord2 application = new SprayRecord2();
        application.applicationNumber = 1;
        if (rig.getSelectedItemPosition() >= 0) {
            // The rig's projectId field supplies the id stored on the application.
            application.sprayUnitId = rigs.get(rig.getSelectedItemPosition()).projectId;
        }
        if (tankMix.getSelectedItemPosition() >= 0) {
            application.tankMixId = tankMixes.get(tankMix.getSelectedItemPosition()).groupId;
        }

        BaseDatabase helper = ValnoToDatabase.getInstance(this);
        SQLiteDatabase db = null;
        StringBuilder message = new StringBuilder();
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // insertNew fills in project.projectId, which the application and applicator rows
            // below need, so it must run first.
            new SprayProjectStore(db).insertNew(project, message);
            application.projectId = project.projectId;
            new ProjectApplicationStore(db).insert(application, message);
            ApplicatorTable applicatorTable = new ApplicatorTable(db);
            // Checked position i in the list view stands for applicators.get(i); unchecked
            // applicators are not stored.
            for (int i = 0; i < applicators.size(); i++) {
                if (chosen.isItemChecked(i)) {
                    SprayRecord3 applicator = new SprayRecord3();
                    // The certified applicator's rank field supplies the id written to the link
                    // row.
                    applicator.certifiedApplicatorId = applicators.get(i).rank;
                    applicator.projectId = project.projectId;
                    applicator.applicationNumber = application.applicationNumber;
                    applicatorTable.insert(applicator, message);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction ends without being marked successful, so every insert is
            // rolled back. The return stops a half-made job from starting, while finally still
            // runs.
            FileLogger.logException(e);
            return;
        } finally {
            if (db != null) {
                db.endTransaction();
                helper.isPendingWrite();
            }
        }
        // Runs after the write transaction has ended; startJob opens its own.
        startJob(project, application);
    }

    /**
     * Completes the application with its rig (and the rig's booms) and its applicators, then
     * hands the job and its tank mix to the dashboard.
     */
    private void startJob(JobRecord project, SprayRecord2 application) {
        BaseDatabase helper = ValnoToDatabase.getInstance(this);
        SQLiteDatabase db = null;
        StringBuilder message = new StringBuilder();
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();

            // A fresh rig object is set even when no rig was chosen, so the dashboard's job always
            // has a rig object.
            application.sprayUnit = new ApplicationSummary();
            if (application.sprayUnitId != null) {
                new SprayRigDatabase(db).loadById(application.sprayUnitId, application.sprayUnit, message);
                SprayUnitBoomDao boomDao = new SprayUnitBoomDao(db);
                SprayUnitBoomDao.WhereClause boomWhere = boomDao.new WhereClause();
                // The booms are the rows whose SprayUnitId equals the application's rig.
                boomWhere.conditions.add(boomDao.new Condition(SprayUnitBoomDao.Column.SprayUnitId, application.sprayUnitId, SprayUnitBoomDao.ComparisonOperator.EqualTo));
                application.sprayUnit.details = new ArrayList<MapRecord>();
                boomDao.query(boomDao.new OrderBy(), boomWhere, application.sprayUnit.details, message);
            }

            ApplicatorTable applicatorTable = new ApplicatorTable(db);
            ApplicatorTable.WhereClause where = applicatorTable.new WhereClause();
            where.conditions.add(applicatorTable.new Condition(ApplicatorTable.ApplicatorColumn.ValnoToProjectId, application.projectId, ApplicatorTable.ComparisonOperator.EqualTo));
            where.conditions.add(applicatorTable.new Condition(ApplicatorTable.ApplicatorColumn.ApplicationNumber, application.applicationNumber, ApplicatorTable.ComparisonOperator.EqualTo));
            application.applicators = new ArrayList<SprayRecord3>();
            applicatorTable.query(applicatorTable.new OrderBy(), where, application.applicators, message);
            CertifiedApplicatorStore applicatorStore = new CertifiedApplicatorStore(db);
            // Each link row gets its certified applicator record loaded by id.
            for (SprayRecord3 applicator : application.applicators) {
                applicator.certifiedApplicator = new ValnoToRecord();
                applicatorStore.fetchById(applicator.certifiedApplicatorId, applicator.certifiedApplicator, message);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are only logged; the job is still handed to the dashboard with whatever was
            // loaded.
            FileLogger.logException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
                helper.isPendingWrite();
            }
        }

        ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.setJob(new SprayJob(project, application));
        ((MapItFastMobile) MapItFastMobile.getAppContext()).valnoToDashboard.setTankMixNames(Collections.singletonList(String.valueOf(application.tankMixId)));
        // RESULT_OK tells the caller a job was set, while the cancel button returns
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
