/*
 * Calculates body mass index and basal metabolic rate from a height, weight, age and gender
 * entered on screen, and shows the result as text, a coloured band and a rotated pointer. onCreate
 * binds the views, fills the four spinners and restores the last inputs from private preferences.
 * The button listener then reads the inputs, converts them to centimetres and kilograms, computes
 * both values, saves the inputs, highlights one of seven bands and turns the pointer. The fields
 * carry the converted metric values and the last BMI between onCreate and later clicks, so they
 * always hold metric units after a calculation.
 */
package com.renreto.situps;

import static android.graphics.Color.parseColor;
import static java.lang.Math.pow;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import util.WindowInsetsHelper;

import java.util.ArrayList;

public class BMI extends AppCompatActivity {

    private Spinner heightSpinner, weightSpinner, genderSpinner, ageSpinner;
    private EditText heightEditText, weightEditText;
    private String heightText, weightText, heightUnit, weightUnit;
    /**
     * heightCm and weightKg start from the stored metric values and are replaced by converted
     * metric numbers on each click. bmiValue starts at 0 and keeps the last result until the next
     * successful parse.
     */
    private double heightCm, weightKg, bmiValue = 0;
    /**
     * years is an age from 7 to 120, and gender is the gender spinner's position rather than a
     * label.
     */
    private int years, gender;
    private TextView bmiText, bmrText, bmiMessageText;
    /**
     * The seven triangles and the seven layouts each stand for one BMI band, ordered from the
     * lowest band (1) to the highest (7).
     */
    private ImageView pointerImage, triangleImage1, triangleImage2, triangleImage3, triangleImage4, triangleImage5, triangleImage6, triangleImage7;
    private LinearLayout bmiLayout1, bmiLayout2, bmiLayout3, bmiLayout4, bmiLayout5, bmiLayout6, bmiLayout7;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi);
        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this, findViewById(R.id.LayBMI));
        windowInsetsHelper.setupSystemBars(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivShare = findViewById(R.id.ivShare);

        tvTitle.setText(getResources().getText(R.string.BMI_calculator));
        // The shared toolbar's share icon has no use on this screen, so it is hidden.
        ivShare.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        heightSpinner = findViewById(R.id.spHeight);
        weightSpinner = findViewById(R.id.spWeight);

        heightEditText = findViewById(R.id.etHeightBMI);
        weightEditText = findViewById(R.id.etWeightBMI);

        genderSpinner = findViewById(R.id.spGender);
        ageSpinner = findViewById(R.id.spAge);

        bmiText = findViewById(R.id.tvBMI);
        bmrText = findViewById(R.id.tvBMR);
        pointerImage = findViewById(R.id.ivPointer);
        bmiMessageText = findViewById(R.id.tvBMIMessage);

        Button btnCalculate = findViewById(R.id.btnCalculate);

        triangleImage1 = findViewById(R.id.ivTriangleBMI1);
        triangleImage2 = findViewById(R.id.ivTriangleBMI2);
        triangleImage3 = findViewById(R.id.ivTriangleBMI3);
        triangleImage4 = findViewById(R.id.ivTriangleBMI4);
        triangleImage5 = findViewById(R.id.ivTriangleBMI5);
        triangleImage6 = findViewById(R.id.ivTriangleBMI6);
        triangleImage7 = findViewById(R.id.ivTriangleBMI7);

        bmiLayout1 = findViewById(R.id.linLayBMI1);
        bmiLayout2 = findViewById(R.id.linLayBMI2);
        bmiLayout3 = findViewById(R.id.linLayBMI3);
        bmiLayout4 = findViewById(R.id.linLayBMI4);
        bmiLayout5 = findViewById(R.id.linLayBMI5);
        bmiLayout6 = findViewById(R.id.linLayBMI6);
        bmiLayout7 = findViewById(R.id.linLayBMI7);

//       Weight spinner -------------------------------------------------------------------------------------------
        ArrayAdapter weightArrayAdapter = ArrayAdapter.createFromResource(BMI.this, R.array.Weight, R.layout.spinner_bmi_custom);
        // Each adapter uses the custom layout for the closed spinner and the platform item for the
        // open dropdown.
        weightArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightSpinner.setAdapter(weightArrayAdapter);

//       Height spinner -------------------------------------------------------------------------------------------
        ArrayAdapter heightArrayAdapter = ArrayAdapter.createFromResource(BMI.this, R.array.Height, R.layout.spinner_bmi_custom);
        heightArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        heightSpinner.setAdapter(heightArrayAdapter);

//       Gender spinner -------------------------------------------------------------------------------------------
        ArrayAdapter genderArrayAdapter = ArrayAdapter.createFromResource(BMI.this, R.array.Gender, R.layout.spinner_bmi_custom);
        genderArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderArrayAdapter);

//       Year spinner -------------------------------------------------------------------------------------------
        ArrayList yearsArrayList = new ArrayList();
        String year = getResources().getString(R.string.Year);
        for (int i = 7; i < 121; i++) yearsArrayList.add(i + " " + year);
        ArrayAdapter arrayAdapter = new ArrayAdapter(BMI.this, R.layout.spinner_bmi_custom, yearsArrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(arrayAdapter);
//--------------------------------------------------------------------------------------------------------------------------------
//      Set default values
        SharedPreferences prefs = getSharedPreferences("qA1sa2", MODE_PRIVATE);

        // The imperial defaults 70 and 110 act as markers. Any stored value other than these means
        // the last save was imperial, and both the unit spinner and the text are switched to it.
        double heightInch = Double.longBitsToDouble(prefs.getLong("heightInch", Double.doubleToLongBits(70)));
        double weightLb = Double.longBitsToDouble(prefs.getLong("weightLb", Double.doubleToLongBits(110)));

        weightKg = Double.longBitsToDouble(prefs.getLong("weightKg", Double.doubleToLongBits(50)));
        heightCm = Double.longBitsToDouble(prefs.getLong("heightCm", Double.doubleToLongBits(175)));

        // For example, a stored heightInch of 68.0 selects spinner item 1 and shows "68.0". A
        // missing key reads as 70, so the metric value (175.0 by default) is shown with the
        // spinner left on item 0.
        if (heightInch != 70) {
            heightSpinner.setSelection(1);
            heightEditText.setText(heightInch + "");
        } else heightEditText.setText(heightCm + "");

        if (weightLb != 110) {
            weightSpinner.setSelection(1);
            weightEditText.setText(weightLb + "");
        } else weightEditText.setText(weightKg + "");

        years = prefs.getInt("years", 25);
        // Reverses the p + 7 offset, so the default age 25 selects position 18.
        ageSpinner.setSelection(years - 7);
        genderSpinner.setSelection(prefs.getInt("gender", 0));
//--------------------------------------------------------------------------------------------------------------------------

        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All inputs are read at click time, so a change to a spinner takes effect only
                // when the button is pressed.
                heightText = heightEditText.getText().toString();
                weightText = weightEditText.getText().toString();
                heightUnit = heightSpinner.getSelectedItem().toString();
                weightUnit = weightSpinner.getSelectedItem().toString();
                gender = genderSpinner.getSelectedItemPosition();

                // Only blank input is caught here. Text that is not a number gets through and
                // fails in parseDouble below.
                if (heightText.trim().isEmpty())
                    Toast.makeText(BMI.this, getResources().getString(R.string.not_entered_height), Toast.LENGTH_SHORT).show();
                else if (weightText.trim().isEmpty())
                    Toast.makeText(BMI.this, getResources().getString(R.string.not_entered_weight), Toast.LENGTH_SHORT).show();
                else {
                    try {
                        // parseDouble ignores surrounding whitespace and also accepts forms such
                        // as "1e2". Any other text throws and is handled by the catch.
                        heightCm = Double.parseDouble(heightText);
                        weightKg = Double.parseDouble(weightText);
                        // Turns the spinner position back into an age with the same +7 offset used
                        // when the list was built.
                        years = ageSpinner.getSelectedItemPosition() + 7;


                        // Conversion is chosen by the selected item's text, while the save branch
                        // below is chosen by spinner position. For example, 70 inch becomes 177.8
                        // cm and 154 lb becomes about 69.85 kg.
                        if (heightUnit.equalsIgnoreCase("inch")) heightCm *= 2.54;  // convert to cm
                        if (weightUnit.equalsIgnoreCase("lb")) weightKg *= 0.453592;  // convert to kilograms

                        // Height is turned into metres and squared. For 70 kg and 175 cm: 1.75² =
                        // 3.0625, and 70 / 3.0625 ≈ 22.857. Division by a zero height gives an
                        // infinite value, not an exception, so the catch does not see it.
                        bmiValue = weightKg / pow(heightCm / 100, 2); // heightCm / 100 -- m

                    } catch (Exception e) {
                        Toast.makeText(BMI.this, getResources().getString(R.string.Error_in_calc), Toast.LENGTH_SHORT).show();
                        // Input that is not a number is not calculated, shown or stored.
                        return;
                    }
                    bmiText.setText("BMI = - -");
                    // A zero or negative result leaves the placeholder in place. A positive one is
                    // shown with two decimals, such as "22.86".
                    if (bmiValue > 0) bmiText.setText("BMI = " + String.format("%.2f", bmiValue));

                    bmrText.setText("BMR = - -");
                    try {
                        double bmrValue;
                        // Gender position 0 adds 5 and any other position subtracts 161. For 70
                        // kg, 175 cm and 25 years at position 0: 700 + 1093.75 − 125 + 5 =
                        // 1673.75, which is shown with one decimal.
                        if (gender == 0) bmrValue = (10 * weightKg) + (6.25 * heightCm) - (5 * years) + 5;
                        else bmrValue = (10 * weightKg) + (6.25 * heightCm) - (5 * years) - 161;
                        bmrText.setText("BMR = " + String.format("%.1f", bmrValue) + " " + getString(R.string.kcal) + " / " + getString(R.string.Day));

                        // Tested by position, so this branch is taken only when item 1 is chosen
                        // in both unit spinners.
                        if (weightSpinner.getSelectedItemPosition() == 1 && heightSpinner.getSelectedItemPosition() == 1) {
                            // SharedPreferences has no double type, so the raw bits are stored as
                            // a long and read back with longBitsToDouble. Imperial keys are
                            // written only when both spinners are on their second unit. In the
                            // mixed case both values go to the metric keys after conversion, and
                            // the imperial keys are removed so that the metric entries show next.
                            prefs.edit().putLong("weightLb", Double.doubleToRawLongBits(weightKg / 0.453592)).apply();
                            prefs.edit().putLong("heightInch", Double.doubleToRawLongBits(heightCm / 2.54)).apply();
                        } else {
                            prefs.edit().putLong("weightKg", Double.doubleToRawLongBits(weightKg)).apply();
                            prefs.edit().putLong("heightCm", Double.doubleToRawLongBits(heightCm)).apply();
                            prefs.edit().remove("weightLb").remove("heightInch").apply();
                        }

                        // Age and gender are saved whatever the units, so they are restored on the
                        // next start.
                        prefs.edit().putInt("years", years).apply();
                        prefs.edit().putInt("gender", gender).apply();
                        // The BMI is saved as raw bits, the same way as the other doubles.
                        prefs.edit().putLong("BMI", Double.doubleToRawLongBits(bmiValue)).apply();

                    } catch (Exception e) {
                        Toast.makeText(BMI.this, getResources().getString(R.string.Error_in_calc), Toast.LENGTH_SHORT).show();
                    }

                    // Every band is cleared first so that only the band for the current result
                    // stays marked after a repeat calculation.
                    triangleImage1.setBackgroundResource(android.R.color.transparent);
                    triangleImage2.setBackgroundResource(android.R.color.transparent);
                    triangleImage3.setBackgroundResource(android.R.color.transparent);
                    triangleImage4.setBackgroundResource(android.R.color.transparent);
                    triangleImage5.setBackgroundResource(android.R.color.transparent);
                    triangleImage6.setBackgroundResource(android.R.color.transparent);
                    triangleImage7.setBackgroundResource(android.R.color.transparent);

                    bmiLayout1.setBackgroundResource(android.R.color.transparent);
                    bmiLayout2.setBackgroundResource(android.R.color.transparent);
                    bmiLayout3.setBackgroundResource(android.R.color.transparent);
                    bmiLayout4.setBackgroundResource(android.R.color.transparent);
                    bmiLayout5.setBackgroundResource(android.R.color.transparent);
                    bmiLayout6.setBackgroundResource(android.R.color.transparent);
                    bmiLayout7.setBackgroundResource(android.R.color.transparent);

                    // The bands are [<17), [17, 18.5), [18.5, 25), [25, 30), [30, 35), [35, 40)
                    // and 40 or more, and each has one colour. That colour goes on the BMI text,
                    // the band layout and the message. A negative value falls into the first band.
                    // The example 22.857 selects band 3.
                    if (bmiValue < 17) {
                        triangleImage1.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#0869B5"));
                        bmiLayout1.setBackgroundColor(parseColor("#0869B5"));
                        bmiMessageText.setText(getResources().getString(R.string.severelyUnderweight));
                        bmiMessageText.setBackgroundColor(parseColor("#0869B5"));
                    } else if (bmiValue >= 17 && bmiValue < 18.5) {
                        triangleImage2.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#53AEF5"));
                        bmiLayout2.setBackgroundColor(parseColor("#53AEF5"));
                        bmiMessageText.setText(getResources().getString(R.string.Underweight));
                        bmiMessageText.setBackgroundColor(parseColor("#53AEF5"));
                    } else if (bmiValue >= 18.5 && bmiValue < 25) {
                        triangleImage3.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#A7C525"));
                        bmiLayout3.setBackgroundColor(parseColor("#A7C525"));
                        bmiMessageText.setText(getResources().getString(R.string.Normal_weight));
                        bmiMessageText.setBackgroundColor(parseColor("#A7C525"));
                    } else if (bmiValue >= 25 && bmiValue < 30) {
                        triangleImage4.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#FECC03"));
                        bmiLayout4.setBackgroundColor(parseColor("#FECC03"));
                        bmiMessageText.setText(getResources().getString(R.string.Overweight));
                        bmiMessageText.setBackgroundColor(parseColor("#FECC03"));
                    } else if (bmiValue >= 30 && bmiValue < 35) {
                        triangleImage5.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#FD8A28"));
                        bmiLayout5.setBackgroundColor(parseColor("#FD8A28"));
                        bmiMessageText.setText(getResources().getString(R.string.Obesity));
                        bmiMessageText.setBackgroundColor(parseColor("#FD8A28"));
                    } else if (bmiValue >= 35 && bmiValue < 40) {
                        triangleImage6.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#E81400"));
                        bmiLayout6.setBackgroundColor(parseColor("#E81400"));
                        bmiMessageText.setText(getResources().getString(R.string.Obesity2));
                        bmiMessageText.setBackgroundColor(parseColor("#E81400"));
                    } else {
                        triangleImage7.setBackground(ContextCompat.getDrawable(BMI.this, R.mipmap.bmi_pointer));
                        bmiText.setTextColor(parseColor("#B00F08"));
                        bmiLayout7.setBackgroundColor(parseColor("#B00F08"));
                        bmiMessageText.setText(getResources().getString(R.string.Obesity3));
                        bmiMessageText.setBackgroundColor(parseColor("#B00F08"));
                    }


                    float toDegrees;
                    // The angle is piecewise linear within each band and fixed at −87 below 17 and
                    // 87 from 40 up. For 22.857: −68 + 4.357 × 7.187 ≈ −36.7 degrees. At BMI 25
                    // the next branch starts at −21.
                    if (bmiValue < 17)  // 1) => -87
                        toDegrees = -87;
                    else if (bmiValue >= 17 && bmiValue < 18.5)  // 2) => -86 ----- -68
                        toDegrees = (float) (-86 + (bmiValue - 17) * 12.143);
                    else if (bmiValue >= 18.5 && bmiValue < 25)  // 3) => -67 ----- -22
                        toDegrees = (float) (-68 + (bmiValue - 18.5) * 7.187);
                    else if (bmiValue >= 25 && bmiValue < 30)  // 4)  => -21 ----- 14
                        toDegrees = (float) (-21 + (bmiValue - 25) * 7.143);
                    else if (bmiValue >= 30 && bmiValue < 35)  // 5)  => 15 ----- 50
                        toDegrees = (float) (15 + (bmiValue - 30) * 7.143);
                    else if (bmiValue >= 35 && bmiValue < 40)  // 6)  => 51 ----- 86
                        toDegrees = (float) (51 + (bmiValue - 35) * 7.2);
                    else  // 7)  => 87
                        toDegrees = 87;

                    try {
                        // A new matrix is built on every click, so the rotation is set from the
                        // rest position each time and does not add to the last angle.
                        Matrix matrix = new Matrix();
                        // The image matrix is used in drawing only under the MATRIX scale type, so
                        // this must be set before setImageMatrix.
                        pointerImage.setScaleType(ImageView.ScaleType.MATRIX);

                        int h = pointerImage.getHeight();
                        // The pivot is the horizontal centre and 90% of the view's height, found
                        // with integer division. For a 200 px tall view that is y = 180. The view
                        // must already be laid out, because an unmeasured view reports a size of
                        // 0.
                        matrix.postRotate(toDegrees, pointerImage.getWidth() / 2, h * 9 / 10);
                        pointerImage.setImageMatrix(matrix);
                    } catch (Exception e) {
                        // A failure here only leaves the pointer unrotated, since the text,
                        // colours and saved values have already been updated.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
