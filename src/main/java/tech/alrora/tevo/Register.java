/*
 * Creates an account by posting username, email and password to the registration endpoint on the
 * Sistema host. As in Login, a JSON reply whose "error" is "false" must carry "key", which is
 * saved in the "sesion" preferences so the other screens treat the user as signed in, and the user
 * moves to Logued. An error reported by the server shows its "mensaje" and leaves the form filled,
 * while back returns to MainActivity without saving anything.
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

public class Register extends AppCompatActivity {

    private EditText etUsuario, etCorreo, etClave;
    private Sistema sistema = new Sistema();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etUsuario = findViewById(R.id.etUsuario);
        etCorreo = findViewById(R.id.etCorreo);
        etClave = findViewById(R.id.etClave);
    }

    public void registrarUsuario(View view){
        String usuario, correo, clave;
        usuario = etUsuario.getText().toString();
        correo = etCorreo.getText().toString();
        // No checks are done here, so empty fields are still sent.
        clave = etClave.getText().toString();

        try {
            Document doc = Jsoup.connect(sistema.getHost()+"/registro")
                    .method(Connection.Method.POST)
                    .data("usuario",usuario)
                    .data("correo", correo)
                    .data("clave", clave)
                    .execute()
                    .parse();

            // The page's text content is parsed as JSON; a reply that parses but is not an object
            // produces no message.
            JsonElement elementResponse = new JsonParser().
                    parse(doc.text());

            if(elementResponse.isJsonObject()){
                //la respuesta es un objeto json
                JsonObject jsonObject = elementResponse.getAsJsonObject();
                if(jsonObject.get("error").getAsString().equals("false")){
                    //guardar la llave session y redireccionar
                    //insertar la llave de session en el dispositivo y redireccionar
                    SharedPreferences sharedPreferences = this.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // A success reply without "key" throws here before commit, so nothing is
                    // stored and the catch shows the generic error.
                    editor.putString("key", jsonObject.get("key").getAsString());
                    // Written synchronously, so the key is persisted before Logued starts.
                    editor.commit();

                    Intent intent = new Intent(Register.this, Logued.class);
                    startActivity(intent);
                    // Finishing keeps Back from the notes list from reopening registration.
                    finish();
                }else{
                    //mensaje dado por el api del error ocurrido
                    Toast.makeText(Register.this, jsonObject.get("mensaje").getAsString(), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            //muestra en panel de ejecucion el problema oocurido
            ex.printStackTrace();
            Toast.makeText(Register.this, "Hubo un error al registrar el usuario.", Toast.LENGTH_LONG).show();
        }
    }

    public void back(View view){
        Intent intent = new Intent(Register.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
