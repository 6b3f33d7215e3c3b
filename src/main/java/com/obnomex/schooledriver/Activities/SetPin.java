/*
 * Saves the driver's PIN from a single screen. onCreate binds the layout, hides the top bar and
 * opens the keyboard on the PIN field. The button then either warns about a blank entry or writes
 * the trimmed PIN to Constants.appdata and moves on to Home.
 */
package com.obnomex.schooledriver.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;

/**
 * Opened after the OTP is verified. The driver types a PIN, which is stored in appdata before Home
 * opens; finishAffinity removes this screen from the back stack.
 */
public class SetPin extends AppCompatActivity {
    private EditText etPin;
    private Button btSetPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        Constants.hideTopbar(this);
        etPin = findViewById(R.id.etPin);
        btSetPin = findViewById(R.id.btSetPin);
        // The keyboard opens with the screen, so the driver can type without tapping the field
        // first.
        Constants.showKeyBoard(SetPin.this, etPin);

        btSetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so a PIN made only of spaces counts as blank.
                // equalsIgnoreCase against the empty string here is only an emptiness check.
                String pin = etPin.getText().toString().trim();
                if (pin.equalsIgnoreCase("")) {
                    Toast.makeText(SetPin.this, "PIN can  not be left blank!", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.appdata.setPin(pin);
                    startActivity(new Intent(SetPin.this, Home.class));
                    finishAffinity();
                }
            }
        });
    }
}
