/*
 * The keypad is built in code from KEYS: one weighted row per array and one button per key, all
 * sharing one click handler. onClick reads the key's label and works on three pieces of state: the
 * running result, the pending operator, and whether the display holds a finished value. Operations
 * apply strictly left to right with no precedence. Keying 2 + 3 * 4 = sets result to 2, then 5 at
 * *, then 20 at =.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import in.syvolix.app.R;

/**
 * A plain calculator, as the menu opens it: digits, the four operations worked out as they are
 * keyed in (like a pocket calculator), equals, delete and clear.
 */
public class CalculatorActivity extends BaseLoggedInActivity implements View.OnClickListener {
    /**
     * The rows differ in length and each row's keys split its width evenly, so the two keys of the
     * last row are each twice as wide.
     */
    private static final String[][] KEYS = {
            {"C", "DEL", "/", "*"},
            {"7", "8", "9", "-"},
            {"4", "5", "6", "+"},
            {"1", "2", "3", "."},
            {"0", "="}};

    private TextView display;
    private double result = 0;
    private String pendingOp = "";
    /**
     * True while the display shows a result: the next digit starts a new number.
     */
    private boolean newNumber = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Calculator");

        display = (TextView) findViewById(R.id.calc_display);
        LinearLayout keys = (LinearLayout) findViewById(R.id.calc_keys);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(this);
            for (String key : row) {
                Button button = new Button(this);
                button.setText(key);
                button.setOnClickListener(this);
                // Zero width with weight 1 gives every key in the row an equal share.
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            // Zero height with weight 1 gives each row an equal share of the keypad's height.
            keys.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public void onClick(View view) {
        // Keys are told apart only by their label, so every label in KEYS must match one of the
        // branches below.
        String key = ((Button) view).getText().toString();
        String shown = display.getText().toString();
        if (key.equals("C")) {
            result = 0;
            pendingOp = "";
            newNumber = true;
            display.setText("0");
        } else if (key.equals("DEL")) {
            // Delete is ignored while a result is shown. Removing the last digit leaves 0 rather
            // than an empty display.
            if (!newNumber) {
                display.setText(shown.length() > 1 ? shown.substring(0, shown.length() - 1) : "0");
            }
        } else if (key.equals(".") || Character.isDigit(key.charAt(0))) {
            if (newNumber) {
                // Starting from 0 lets the first key replace it: 5 shows 5, while a point shows 0.
                shown = "0";
                newNumber = false;
            }
            if (key.equals(".")) {
                display.setText(shown.contains(".") ? shown : shown + ".");
            } else {
                display.setText(shown.equals("0") ? key : shown + key);
            }
        } else {
            // An operator or equals first works out what is pending; a second operator in a row
            // only replaces the pending one.
            if (!newNumber) {
                // This is reached only for a number the user typed, never for a shown result such
                // as Infinity. A typed 0. parses as 0.0.
                double value = Double.parseDouble(shown);
                // With no pending operator the typed value becomes the result, as for the first
                // number of a chain.
                result = pendingOp.equals("") ? value : calculate(result, pendingOp, value);
                display.setText(format(result));
                newNumber = true;
            }
            // Equals clears the pending operator, so a number typed next starts a fresh chain
            // instead of joining the old result.
            pendingOp = key.equals("=") ? "" : key;
        }
    }

    private static double calculate(double left, String op, double right) {
        switch (op) {
            case "+":
                return left + right;
            case "-":
                return left - right;
            case "*":
                return left * right;
            default:
                // Only / reaches the default arm, since pendingOp is only ever +, -, * or / when
                // this is called.
                return left / right;
        }
    }

    /**
     * Whole numbers without ".0"; a division by zero shows Infinity or NaN as Java gives them.
     */
    private static String format(double value) {
        // rint equality picks out whole values. The 1e15 bound keeps the long cast in the range
        // where doubles hold whole numbers exactly, so 2.0 shows 2 and 1e20 keeps its double form.
        // Infinity fails the bound, and NaN fails the equality.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, consuming it whether or not it was Up.
        return true;
    }
}
