/*
 * Shows six tank-mix amounts held in static fields of ValnoToDashboard and lets the user edit them
 * or set them to zero. A toggle picks which set is shown and also writes
 * ValnoToDashboard.tankMixCountUp. When unchecked, it shows the baseTankMix values, which each
 * row's button edits through a numeric dialog. When checked, it shows the upTankMix values, which
 * each row's button sets to zero. Settings2.mapDisplayMetricMeasure decides whether amounts appear
 * as stored or multiplied by 3.785 and labelled as liters, and dialog entries made in that mode
 * are divided back before storing. A Timer posts a message every 1.5 seconds to uiHandler, which
 * redraws every label from the shared fields on the UI thread; onCreate must bind the views before
 * the first redraw, and onDestroy stops the timer and drops queued messages.
 */
package com.dorlero.MapItFast.ValnoTo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.ixdetix.ValnoToDashboard;

import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;

import java.util.Timer;
import java.util.TimerTask;

public class Countdown_Gallons extends AppCompatActivity {
    /**
     * Unit caption that only refreshDisplay sets, to Gallons or Liters; updateGrandTotal and the
     * click handlers leave it alone.
     */
    private TextView measurementUnit;
    /**
     * One button per row. refreshDisplay sets its caption to Change or Reset, but the click
     * handlers in onCreate choose dialog or reset from the toggle state, not from the caption.
     */
    private Button updateButton1;
    private Button updateButton2;
    private Button updateButton3;
    private Button updateButton4;
    private Button updateButton5;
    private Button updateButton6;

    /**
     * Created in onCreate and cancelled in onDestroy; it runs the refresh task on its own
     * background thread.
     */
    private Timer refreshTimer;
    /**
     * Amount labels for rows one to six, written by refreshDisplay, by the dialog's confirm
     * handler and by the Reset branch of each button.
     */
    private TextView amountLabel1;
    private TextView amountLabel2;
    private TextView amountLabel3;
    private TextView amountLabel4;
    private TextView amountLabel5;
    private TextView amountLabel6;


    /**
     * Checked selects the upTankMix values and Reset captions, unchecked selects the baseTankMix
     * values and Change captions; every display method and click handler branches on it.
     */
    private ToggleButton unitToggle;
    /**
     * Total of all six rows in the current unit, written by both refreshDisplay and
     * updateGrandTotal.
     */
    private TextView grandTotal;

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * activity, the main thread. The message contents are ignored: each message just triggers a
     * full redraw.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           refreshDisplay();
        }
    };

    private void onCloseClicked(View buttonView) {
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, and no data Intent is
        // attached.
        setResult(1);
        finish();
    }

    /**
     * findViewById searches the layout inflated by setContentView, so this must run after it. It
     * must also run before refreshDisplay or the timer, because both dereference the fields
     * assigned here.
     */
    private void bindViews()
    {
        RelativeLayout tankMixRow1 = findViewById(R.id.tankMixRow1);
        RelativeLayout tankMixRow2 = findViewById(R.id.tankMixRow2);
        RelativeLayout tankMixRow3 = findViewById(R.id.tankMixRow3);
        RelativeLayout tankMixRow4 = findViewById(R.id.tankMixRow4);
        RelativeLayout tankMixRow5 = findViewById(R.id.tankMixRow5);
        RelativeLayout tankMixRow6 = findViewById(R.id.tankMixRow6);

        TextView tankMixName1 = findViewById(R.id.TankMixTemplateName1);
        TextView tankMixName2 = findViewById(R.id.TankMixTemplateName2);
        TextView tankMixName3 = findViewById(R.id.TankMixTemplateName3);
        TextView tankMixName4 = findViewById(R.id.TankMixTemplateName4);
        TextView tankMixName5 = findViewById(R.id.TankMixTemplateName5);
        TextView tankMixName6 = findViewById(R.id.TankMixTemplateName6);

        amountLabel1 = findViewById(R.id.GallonsCountDownAmound1);
        amountLabel2 = findViewById(R.id.GallonsCountDownAmound2);
        amountLabel3 = findViewById(R.id.GallonsCountDownAmound3);
        amountLabel4 = findViewById(R.id.GallonsCountDownAmound4);
        amountLabel5 = findViewById(R.id.GallonsCountDownAmound5);
        amountLabel6 = findViewById(R.id.GallonsCountDownAmound6);

        updateButton1 = findViewById(R.id.Update_Button_1);
        updateButton2 = findViewById(R.id.Update_Button_2);
        updateButton3 = findViewById(R.id.Update_Button_3);
        updateButton4 = findViewById(R.id.Update_Button_4);
        updateButton5 = findViewById(R.id.Update_Button_5);
        updateButton6 = findViewById(R.id.Update_Button_6);
        unitToggle = findViewById(R.id.GallonCountDownToggleBtn);
        measurementUnit = findViewById(R.id.MeasurmentUnit);
        grandTotal = findViewById(R.id.CountDownGrandTotal);
    }

    // Metric display converts gallons to liters (3.785 liters per gallon)
    private void updateGrandTotal()
    {
        // Recomputes only the total, using the same four branches as refreshDisplay: the toggle
        // picks base or up values and the metric flag picks the factor. Click handlers call it so
        // the total changes at once, without waiting for the next timer tick.
        if(!unitToggle.isChecked())
        {
            if(!Settings2.mapDisplayMetricMeasure)
            {
                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.baseTankMix1;
                totalValue = totalValue + ValnoToDashboard.baseTankMix2;
                totalValue = totalValue + ValnoToDashboard.baseTankMix3;
                totalValue = totalValue + ValnoToDashboard.baseTankMix4;
                totalValue = totalValue + ValnoToDashboard.baseTankMix5;
                totalValue = totalValue + ValnoToDashboard.baseTankMix6;

                // Rounds to two decimals: a sum of 12.344 becomes round(1234.4) = 1234, then
                // 12.34. String.valueOf drops trailing zeros, so 12.5 shows as 12.5, unlike the
                // %.2f row labels.
                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
            else
            {
                double totalValue = 0;

                // Each row is converted before summing. For example, 2.5 gallons gives 9.4625
                // liters; if that were the only nonzero row, 946.25 rounds to 946 and the total
                // shows 9.46.
                totalValue = totalValue + ValnoToDashboard.baseTankMix1 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix2 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix3 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix4 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix5 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix6 * 3.785;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
        }
        else
        {
            if(!Settings2.mapDisplayMetricMeasure)
            {
                double totalValue = 0;

                // Same sum over the upTankMix values, which are the ones on screen while the
                // toggle is checked.
                totalValue = totalValue + ValnoToDashboard.upTankMix1;
                totalValue = totalValue + ValnoToDashboard.upTankMix2;
                totalValue = totalValue + ValnoToDashboard.upTankMix3;
                totalValue = totalValue + ValnoToDashboard.upTankMix4;
                totalValue = totalValue + ValnoToDashboard.upTankMix5;
                totalValue = totalValue + ValnoToDashboard.upTankMix6;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
            else
            {
                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.upTankMix1 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix2 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix3 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix4 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix5 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix6 * 3.785;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
        }
    }

    /**
     * Builds and shows the dialog for row i, expected to be 1 to 6, and returns at once after
     * show(). Nothing is stored unless Confirm is pressed. The number is typed in the unit on
     * screen and stored in gallons in the matching baseTankMix field.
     */
    private void showVolumeDialog(int i)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Tank Volume");

        final EditText input = new EditText(this);

        // Allows a decimal point and a leading minus sign, so negative volumes can be typed and
        // stored.
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);

        alert.setView(input);

        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            // The instance initializer copies the row number into this field when the listener is
            // built. A row outside 1 to 6 matches no case, so no field changes, though the total
            // is still recomputed.
            private final int row;
            {
                row = i;
            }

            public void onClick(DialogInterface dialog, int whichButton) {
                Double value = 0.0;

                try
                {
                    // An empty or non-numeric entry makes parseDouble throw, and the catch falls
                    // back to 0.0. Confirming a blank box therefore sets that row to zero.
                    value = Double.parseDouble( input.getText().toString());
                }
                catch (Exception exception)
                {
                    value = 0.0;
                }
                // Typing NaN parses to Double.NaN, which skips the store and leaves the row
                // unchanged. The dialog still closes and the total is still recomputed.
                if(!Double.isNaN(value))
                {
                    if(Settings2.mapDisplayMetricMeasure)
                    {
                        // Liters typed in metric mode become gallons before storing; for example,
                        // 37.85 becomes about 10.0. This keeps every stored value in gallons
                        // whatever the display unit.
                        value = value / 3.785;
                    }
                    switch (row)
                    {
                        case 1:
                            ValnoToDashboard.baseTankMix1 = value;
                            // Shows the stored value in gallon format right away. The next timer
                            // tick redraws it in the unit currently chosen.
                            amountLabel1.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix1 * 100)/100.0));
                            break;
                        case 2:
                            ValnoToDashboard.baseTankMix2 = value;
                            amountLabel2.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix2 * 100)/100.0));
                            break;
                        case 3:
                            ValnoToDashboard.baseTankMix3 = value;
                            amountLabel3.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix3 * 100)/100.0));
                            break;
                        case 4:
                            ValnoToDashboard.baseTankMix4 = value;
                            amountLabel4.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix4 * 100)/100.0));
                            break;
                        case 5:
                            ValnoToDashboard.baseTankMix5 = value;
                            amountLabel5.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix5 * 100)/100.0));
                            break;
                        case 6:
                            ValnoToDashboard.baseTankMix6 = value;
                            amountLabel6.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix6 * 100)/100.0));
                            break;
                    }
                }
                // cancel dismisses the dialog after the value is handled. The Cancel button below
                // does the same without touching any value.
                dialog.cancel();

                // Needed because the button handler's own updateGrandTotal call ran when the
                // dialog opened, before this value was stored.
                updateGrandTotal();
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    /**
     * Rewrites the unit caption, all six amount labels, the total and all six button captions from
     * the shared static fields. It is called from onCreate, from the toggle handler and on every
     * timer message. Any text a click handler wrote directly is replaced here within one tick.
     */
    private void refreshDisplay()
    {
        if(!unitToggle.isChecked())
        {
            if(!Settings2.mapDisplayMetricMeasure)
            {
                measurementUnit.setText("Gallons");

                // %.2f keeps two decimals and formats with the default locale, so the separator
                // may be a comma. The value is already rounded to two places before it is
                // formatted.
                amountLabel1.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix1 * 100)/100.0));
                amountLabel2.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix2 * 100)/100.0));
                amountLabel3.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix3 * 100)/100.0));
                amountLabel4.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix4 * 100)/100.0));
                amountLabel5.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix5 * 100)/100.0));
                amountLabel6.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix6 * 100)/100.0));


                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.baseTankMix1;
                totalValue = totalValue + ValnoToDashboard.baseTankMix2;
                totalValue = totalValue + ValnoToDashboard.baseTankMix3;
                totalValue = totalValue + ValnoToDashboard.baseTankMix4;
                totalValue = totalValue + ValnoToDashboard.baseTankMix5;
                totalValue = totalValue + ValnoToDashboard.baseTankMix6;


                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
            else
            {
                measurementUnit.setText("Liters");

                // The factor is applied before rounding, so 2.5 gallons shows as 9.46 liters: 2.5
                // × 3.785 × 100 = 946.25, which rounds to 946.
                amountLabel1.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix1 * 3.785 * 100)/100.0));
                amountLabel2.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix2 * 3.785 * 100)/100.0));
                amountLabel3.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix3 * 3.785 * 100)/100.0));
                amountLabel4.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix4 * 3.785 * 100)/100.0));
                amountLabel5.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix5 * 3.785 * 100)/100.0));
                amountLabel6.setText(String.format("%.2f", Math.round(ValnoToDashboard.baseTankMix6 * 3.785 * 100)/100.0));


                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.baseTankMix1 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix2 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix3 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix4 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix5 * 3.785;
                totalValue = totalValue + ValnoToDashboard.baseTankMix6 * 3.785;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }

            // Change here means the button opens the volume dialog for the base value.
            updateButton1.setText("Change");
            updateButton2.setText("Change");
            updateButton3.setText("Change");
            updateButton4.setText("Change");
            updateButton5.setText("Change");
            updateButton6.setText("Change");

        }
        else
        {
            if(!Settings2.mapDisplayMetricMeasure)
            {
                measurementUnit.setText("Gallons");

                // In gallon mode the upTankMix values are shown as stored, rounded to two places.
                amountLabel1.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix1 * 100)/100.0));
                amountLabel2.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix2 * 100)/100.0));
                amountLabel3.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix3 * 100)/100.0));
                amountLabel4.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix4 * 100)/100.0));
                amountLabel5.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix5 * 100)/100.0));
                amountLabel6.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix6 * 100)/100.0));


                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.upTankMix1;
                totalValue = totalValue + ValnoToDashboard.upTankMix2;
                totalValue = totalValue + ValnoToDashboard.upTankMix3;
                totalValue = totalValue + ValnoToDashboard.upTankMix4;
                totalValue = totalValue + ValnoToDashboard.upTankMix5;
                totalValue = totalValue + ValnoToDashboard.upTankMix6;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }
            else
            {
                measurementUnit.setText("Liters");

                amountLabel1.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix1 * 3.785 * 100)/100.0));
                amountLabel2.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix2 * 3.785 * 100)/100.0));
                amountLabel3.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix3 * 3.785 * 100)/100.0));
                amountLabel4.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix4 * 3.785 * 100)/100.0));
                amountLabel5.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix5 * 3.785 * 100)/100.0));
                amountLabel6.setText(String.format("%.2f", Math.round(ValnoToDashboard.upTankMix6 * 3.785 * 100)/100.0));


                double totalValue = 0;

                totalValue = totalValue + ValnoToDashboard.upTankMix1 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix2 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix3 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix4 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix5 * 3.785;
                totalValue = totalValue + ValnoToDashboard.upTankMix6 * 3.785;

                grandTotal.setText(String.valueOf(Math.round(totalValue * 100)/100.0));
            }

            // Reset here means the button sets the matching upTankMix value to zero.
            updateButton1.setText("Reset");
            updateButton2.setText("Reset");
            updateButton3.setText("Reset");
            updateButton4.setText("Reset");
            updateButton5.setText("Reset");
            updateButton6.setText("Reset");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before bindViews so that findViewById can find the views.
        setContentView(R.layout.activity_countdown__gallons);
        findViewById(R.id.CloseBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                onCloseClicked(buttonView);
            }
        });

        getSharedPreferences("MapItFastMobile", MODE_PRIVATE);

        // Must come before refreshDisplay and before the timer starts, because both dereference
        // the bound fields and the first tick fires without delay.
        bindViews();

        // The toggle is the inverse of ValnoToDashboard.tankMixCountUp: checked shows the
        // upTankMix values with Reset buttons, and unchecked shows the baseTankMix values with
        // Change buttons. It is set before any listener is attached.
        unitToggle.setChecked(!ValnoToDashboard.tankMixCountUp);
        refreshDisplay();

        refreshTimer = new Timer();
        // The timer task runs on a background thread, so it only posts a message and lets
        // uiHandler redraw on the thread that owns the views. The first run is immediate (delay
        // 0), then one runs every 1500 ms, so any label written directly by a click handler is
        // redrawn from the ValnoToDashboard values within 1.5 seconds.
        refreshTimer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                // obtainMessage takes a Message from the pool with what set to 1, and sendToTarget
                // queues it on uiHandler. handleMessage ignores the code.
                uiHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 1500);

        // A ToggleButton flips its checked state before its click listener runs, so isChecked here
        // already shows the new state. tankMixCountUp is stored as its inverse to keep the mapping
        // set up above.
        unitToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                ValnoToDashboard.tankMixCountUp = !unitToggle.isChecked();
                refreshDisplay();
            }
        });

        updateButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // Unchecked shows base values, so the button opens the dialog to edit one. Checked
                // shows up values, so the button zeroes upTankMix1 and writes 0.00 without waiting
                // for the timer.
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(1);
                }
                else
                {
                    ValnoToDashboard.upTankMix1 = 0.0;
                    amountLabel1.setText("0.00");
                }

                // The dialog does not block, so in the Change branch this runs before any value is
                // confirmed and shows the old total. The confirm handler recomputes it afterwards.
                updateGrandTotal();
            }
        });

        // Rows two to six repeat row one's handler, each with its own dialog index, upTankMix
        // field and amount label.
        updateButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(2);
                }
                else
                {
                    ValnoToDashboard.upTankMix2 = 0.0;
                    amountLabel2.setText("0.00");
                }

                updateGrandTotal();
            }
        });

        updateButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(3);
                }
                else
                {
                    ValnoToDashboard.upTankMix3 = 0.0;
                    amountLabel3.setText("0.00");
                }

                updateGrandTotal();
            }
        });

        updateButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(4);
                }
                else
                {
                    ValnoToDashboard.upTankMix4 = 0.0;
                    amountLabel4.setText("0.00");
                }

                updateGrandTotal();
            }
        });

        updateButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(5);
                }
                else
                {
                    ValnoToDashboard.upTankMix5 = 0.0;
                    amountLabel5.setText("0.00");
                }

                updateGrandTotal();
            }
        });

        updateButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if(!unitToggle.isChecked())
                {
                    showVolumeDialog(6);
                }
                else
                {
                    ValnoToDashboard.upTankMix6 = 0.0;
                    amountLabel6.setText("0.00");
                }

                updateGrandTotal();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // refreshTimer is null only if onCreate ended before creating it.
        if(refreshTimer != null)
        {
            // cancel stops all later scheduled ticks and lets the timer thread end.
            refreshTimer.cancel();
        }
        // Passing null removes every pending message and callback, so a tick posted just before
        // cancel does not redraw views after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
