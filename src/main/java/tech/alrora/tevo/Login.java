/*
 * Signs a user in by posting the entered email and password to the session endpoint on the Sistema
 * host. A JSON reply whose "error" is "false" carries a session key, which is written under "key"
 * in the "sesion" preferences, where AddNote, EditNote, Logued, Logout and MainActivity read it.
 * The user then moves to Logued, while an error reported by the server shows its "mensaje" and
 * keeps the form. back returns to MainActivity.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tech.alrora.tevo.apis.Sistema;

public class Login extends AppCompatActivity {

    private EditText etCorreo, etClave;
    /**
     * Created along with the activity; only getHost is used, to build the request URL.
     */
    private Sistema sistema = new Sistema();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etCorreo = findViewById(R.id.etCorreo);
        etClave = findViewById(R.id.etClave);
    }

    public void iniciarSesion(View view){
        String correo, clave;
        correo = etCorreo.getText().toString();
        // Inputs are sent as typed, with no local checks, so empty fields still reach the server.
        clave = etClave.getText().toString();

        try
        {
            Document document = Jsoup.connect(sistema.getHost()+"/sesion")
                                     .method(Connection.Method.POST)
                                     .data("correo", correo)
                                     .data("clave", clave)
                                     .execute()
                                     .parse();

            JsonElement elementResponse =  new JsonParser().parse(document.text());

            // A reply that parses but is not a JSON object shows no message.
            if(elementResponse.isJsonObject()){
                JsonObject jsonObject = elementResponse.getAsJsonObject();
                if(jsonObject.get("error").getAsString().equals("false")){
                    //insertar la llave de session en el dispositivo y redireccionar
                    SharedPreferences sharedPreferences = this.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // getAsString throws if the success reply lacks "key", which the catch below
                    // handles before anything is stored.
                    editor.putString("key", jsonObject.get("key").getAsString());
                    // commit writes synchronously, so the key is persisted before Logued starts
                    // and reads it.
                    editor.commit();

                    Intent intent = new Intent(Login.this, Logued.class);
                    startActivity(intent);
                    // Finishing removes the login screen so Back from the notes list does not
                    // reopen it.
                    finish();
                }else{
                    //mensaje dado por el api del error ocurrido
                    Toast.makeText(Login.this, jsonObject.get("mensaje").getAsString(), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception ex){
            // Failures are logged and reported to the user.
            ex.printStackTrace();
            Toast.makeText(Login.this, "Hubo un error al iniciar sesion.", Toast.LENGTH_LONG).show();
        }
    }

    public void back(View view){
        Intent intent = new Intent(Login.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
