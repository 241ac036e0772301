package com.dorlero.MapItFast.ValnoTo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlero.MapItFast.BusinessObjects.Shapes.CustomSpinnerAdapter;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Chemical;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Chemical_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Item;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Item_Data_Access;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import java.util.ArrayList;
import java.util.List;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;

public class ValnotoAdhocTankMix extends AppCompatActivity {
    public List<Be_Tank_Mix_Item> tankMixItems;
    public List<Be_Chemical> chemicals;

    Context appContext;
    private ArrayList<String> chemicalNames;
    public Boolean cancelFlag;
    private SQLiteDatabase database;

    private void addChemicalItem(View view) {
        Spinner chemicalInput = (Spinner)findViewById(R.id.Chemical_name);
        EditText perNumberInput = (EditText)findViewById(R.id.Per_number);
        Spinner unitInput = (Spinner)findViewById(R.id.Per_Unit);

        String chemicalToAdd = chemicalInput.getSelectedItem().toString();
        Be_Tank_Mix_Item item = new Be_Tank_Mix_Item();

        // "No Chemicals" is the placeholder onCreate puts in the spinner when no chemicals are
        // stored, so it must never become a tank mix item.
        if (chemicalToAdd.equals("No Chemicals")){
            AlertDialog.Builder invalidChemicalName = new AlertDialog.Builder(this);
            invalidChemicalName.setTitle("Cannot Complete Operation");
            invalidChemicalName.setMessage("There are no chemicals to add to tank mix. Please set up you chemicals list on the ValnoTo website and re-sync your device before continuing.");
            invalidChemicalName.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            invalidChemicalName.show();
            return;
        }
        String perInputText = perNumberInput.getText().toString();
        // An empty or unparsable amount is ignored silently and adds no row.
        if (perInputText.length() == 0)
            return;
        Float perNumber;
        try {
            perNumber = Float.parseFloat(perInputText);
        } catch (Exception ex){
            return;
        }

        String  unit = unitInput.getSelectedItem().toString();

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row keeps its own item so removeChemicalItem removes exactly this one.
        innerLayout.setTag(item);

        TextView tv1 = new TextView(this);
        // The tag lets removeChemicalItem find the chemical name in this row.
        tv1.setTag("ChemName");
        TextView tv2 = new TextView(this);
        TextView tv3 = new TextView(this);

        tv1.setWidth(dpToPixels(140, this));
        tv2.setWidth(dpToPixels(75, this));
        tv3.setWidth(dpToPixels(100, this));
        tv3.setPadding(0,0,20,0);

        Button removeItem = new Button(this);
        item.ChemicalName = chemicalToAdd;
        // Going through the Float's string keeps the value as typed. For example, 0.1f becomes
        // "0.1" and then 0.1, not 0.10000000149.
        item.TotalVolumnUsed = Double.parseDouble(perNumber.toString());
        item.UnitAbbr = abbreviateUnit(unit);
        // Amounts are always stored per single unit.
        item.PerUnits = 1.0;
        item.UnitPerAbbr = getPerUnitAbbr();
        tankMixItems.add(item);

        removeItem.setBackground(getDrawable(R.drawable.close_button));
        removeItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeChemicalItem(v);
            }
        });
        tv1.setText(chemicalToAdd);
        tv2.setText(perInputText);
        tv3.setText(unit);

        innerLayout.addView(tv1);
        innerLayout.addView(tv2);
        innerLayout.addView(tv3);
        innerLayout.addView(removeItem);

        LinearLayout chemList = (LinearLayout)findViewById(R.id.ChemicalList);
        chemList.addView(innerLayout);
        // Save is enabled once there is at least one row.
        findViewById(R.id.SaveChangesBtn).setEnabled(true);
    }

    private void cancelChanges(View view){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void toggleUnitMode(View view){
        TextView perText = (TextView)findViewById(R.id.PerText);
        String perUnit = perText.getText().toString();
        // perUnit was read before this reset, so the switch below still uses the old label. With
        // metric on and "Liter" showing, the label ends up as "Hectare". Labels outside the four
        // cases are left as they are, apart from this reset.
        if (Settings2.mapDisplayMetricMeasure) {
            ((TextView)findViewById(R.id.PerText)).setText("Liter");
        }
        switch (perUnit){
            case "Hectare":
            case "Acre":
                if (!Settings2.mapDisplayMetricMeasure) {
                    perText.setText("Gallon");
                } else {
                    perText.setText("Liter");
                }
                break;
            case "Liter":
            case "Gallon":
                if (!Settings2.mapDisplayMetricMeasure) {
                    perText.setText("Acre");
                } else {
                    perText.setText("Hectare");
                }
                break;
        }
    }

    private void removeChemicalItem(View v){
        LinearLayout innerLayout = (LinearLayout)v.getParent();
        TextView chemName = (TextView)innerLayout.findViewWithTag("ChemName");
        String name = chemName.getText().toString();
        for (Be_Tank_Mix_Item item : tankMixItems) {
            if (TextUtils.equals(item.ChemicalName, name) && item == innerLayout.getTag()) {
                // The loop stops right after the removal so the list is not iterated again after
                // being modified. Only the item belonging to this row is removed.
                tankMixItems.remove(item);
                break;
            }
        }

        ViewGroup rootLayout = (ViewGroup)innerLayout.getParent();
        rootLayout.removeView(innerLayout);
    }

    private String abbreviateUnit(String unit){
        switch (unit){
            case "Gallon":
                return "gal";
            case "Liter":
                return "l";
            case "Milliliter":
                return "ml";
            case "Fluid Ounce":
                return "fl oz";
            case "Quart":
                return "qt";
            case "Pint":
                return "pt";
            case "Pound":
                return "lb";
            case "Gram":
                return "g";
            case "Dry Ounce":
                return "oz";
            default:
                // Unrecognized unit labels abbreviate to an empty string.
                return "";
        }
    }

    private String getPerUnitAbbr(){
        String perUnit = ((TextView)findViewById(R.id.PerText)).getText().toString();
        // Area labels map to "ac". Every other label, including "Liter" and unknown text, maps to
        // "gal".
        switch (perUnit){
            case "Hectare":
            case "Acre":
                return "ac";
            case "Liter":
            case "Gallon":
            default:
                return "gal";
        }
    }

    /**
     * This returns the first chemical whose name matches, or null when none does.
     */
    private Be_Chemical findChemical(String chemName) {
        for (Be_Chemical chem: chemicals){
            if (TextUtils.equals(chem.ChemicalName, chemName))
                return chem;
        }
        return null;
    }

    private void saveTankMix(View view){
        // Nothing is saved while the list has no rows.
        if (((LinearLayout) findViewById(R.id.ChemicalList)).getChildCount() == 0){
            return;
        }
        String perUnit = ((TextView)findViewById(R.id.PerText)).getText().toString();
        Be_Tank_Mix tankMix = new Be_Tank_Mix();
        // Volume labels select gallon calibration mode. Area labels, or any other text, clear it.
        if (perUnit.equals("Gallon") || perUnit.equals("Liter"))
            tankMix.CalModeGallon = true;
        else
            tankMix.CalModeGallon = false;

        tankMix.TankMixDescription = "Adhoc Tank Mix";
        tankMix.TankMixNumber = -55;
        Be_Tank_Mix_Data_Access tma = new Be_Tank_Mix_Data_Access(database);
        Be_Tank_Mix_Item_Data_Access tmia = new Be_Tank_Mix_Item_Data_Access(database);
        // The items below read TankMixId after this insert, so the header has to be written before
        // them.
        tma.InsertNewKey(tankMix, new StringBuilder());
        StringBuilder errorDetail = new StringBuilder();

        for (Be_Tank_Mix_Item item: tankMixItems){
            Be_Chemical chem = findChemical(item.ChemicalName);
            item.ChemicalId = chem.ChemicalId;
            // Each item's name is replaced with the stored chemical's name, and it takes the
            // stored id.
            item.ChemicalName = chem.ChemicalName;
            item.TankMixId = tankMix.TankMixId;
            tmia.Insert(item, errorDetail);
        }

        Intent returnIntent = new Intent();
        // The new tank mix id goes back to the caller as the result data, in string form.
        returnIntent.setData(Uri.parse(tankMix.TankMixId.toString()));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void bindButtonListeners() {
        findViewById(R.id.AdhocTogglePer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleUnitMode(v);
            }
        });

        View addChemButton = findViewById(R.id.AddItemClick);
        addChemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addChemicalItem(v);
            }
        });

        View saveChanges = findViewById(R.id.SaveChangesBtn);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTankMix(v);
            }
        });

        View cancelChanges = findViewById(R.id.CancelChangeBtn);
        cancelChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelChanges(v);
            }
        });
    }

    /**
     * Example: 140 dp at density 2.0 gives 280 px. 75 dp at density 1.5 gives 112.5, which rounds
     * to 113.
     */
    public int dpToPixels(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chemicalNames = new ArrayList<>();
        appContext = MapItFastMobile.getAppContext();
        setContentView(R.layout.activity_valnoto_adhoc_tank_mix);
        // Taps outside the window do not close this screen, so entered items are not lost by
        // accident.
        setFinishOnTouchOutside(false);
        if (Settings2.mapDisplayMetricMeasure) {
            ((TextView) findViewById(R.id.PerText)).setText("Liter");
        }
        bindButtonListeners();

        tankMixItems = new ArrayList<>();
        new Be_Tank_Mix();
        chemicals = new ArrayList<>();
        try {

            BaseDatabase databaseHelper = ValnoToDatabase.getInstance(MapItFastMobile.getAppContext());
            // This writable database stays open for saveTankMix to use.
            database = databaseHelper.getWritableDatabase();


            Be_Chemical_Data_Access cda = new Be_Chemical_Data_Access(database);
            cda.Get(cda.new SelectionSort(), cda.new SelectionFilter(), chemicals, new StringBuilder());
            if (chemicals == null)
                chemicals = new ArrayList<>();

            for (Be_Chemical chem : chemicals) {
                chemicalNames.add(chem.ChemicalName);
            }
            // The placeholder keeps the spinner from being empty. addChemicalItem rejects it.
            if (chemicalNames.size() == 0)
                chemicalNames.add("No Chemicals");
            Spinner chemSpinner = (Spinner) findViewById(R.id.Chemical_name);
            chemSpinner.setAdapter(new CustomSpinnerAdapter(appContext, chemicalNames));

        } catch (Exception ex) {
            AlertDialog.Builder errorPane = new AlertDialog.Builder(this);
            errorPane.setMessage("Error while trying to open menu");
            errorPane.setTitle("Error opening menu;");

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelFlag = false;
                    finish();
                }
            };

            // If loading fails, dismissing the error closes the screen without setting a result.
            errorPane.setPositiveButton("Ok", dialogClickListener);
            errorPane.show();
            return;
        }

    }
}
