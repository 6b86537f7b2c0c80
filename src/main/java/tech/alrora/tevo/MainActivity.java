/*
 * Entry screen offering login or registration, which skips straight to Logued when a session key
 * is already stored.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String keyUser = this.getSharedPreferences("sesion", Context.MODE_PRIVATE)
                             .getString("key", "");

        // A stored key longer than 10 characters counts as a session: an 11-character key opens
        // Logued, while a 10-character key or an absent one keeps the user here.
        if(keyUser.length() > 10){
            Intent intent = new Intent(MainActivity.this, Logued.class);
            startActivity(intent);
            finish();
        }
    }

    public void openLogin(View view){
        Intent intent = new Intent(MainActivity.this, Login.class);
        startActivity(intent);
        finish();
    }

    public void openRegister(View view){
        Intent intent = new Intent(MainActivity.this, Register.class);
        startActivity(intent);
        finish();
    }
}
