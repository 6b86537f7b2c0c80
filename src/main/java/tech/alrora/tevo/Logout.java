/*
 * Ends the session as soon as the screen is created, with no user action, by posting the stored
 * key to the exit endpoint. When the server answers with "error" set to "false", the key is
 * removed from the "sesion" preferences and the user goes to MainActivity, which then stays on its
 * start screen because no key is stored. Any other reply shows the server's message and returns to
 * Logued with the key kept.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tech.alrora.tevo.apis.Sistema;

public class Logout extends AppCompatActivity {

    private Sistema sistema = new Sistema();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        try{
            SharedPreferences sharedPreferences = this.getSharedPreferences("sesion", Context.MODE_PRIVATE);
            Document document =
                    Jsoup.connect(sistema.getHost()+"/exit")
                    .method(Connection.Method.POST)
                    .data("key", sharedPreferences.getString("key", ""))
                    .execute()
                    .parse();

            JsonElement elementResponse = new JsonParser().parse(document.text());
            if(elementResponse.isJsonObject()){
                JsonObject jsonObject = elementResponse.getAsJsonObject();

                if(jsonObject.get("error").getAsString().equals("false")){
                    // Removing the key means MainActivity later finds no session and does not skip
                    // to Logued.
                    sharedPreferences.edit().remove("key").commit();

                    Intent intent = new Intent(Logout.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(this, jsonObject.get("mensaje").getAsString(), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Logout.this, Logued.class);
                    startActivity(intent);
                    finish();
                }
            }

        }catch(Exception ex){
            //mensaje para el error no capturado
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }

    }
}
