/*
 * Collects a title and body for a new note, checks their lengths locally and, if they pass, posts
 * them with the session key from the "sesion" preferences to the notes add endpoint on the host
 * from Sistema. The JSON reply's "error" field decides the outcome: "false" returns to Logued, any
 * other value shows the server's "mensaje". Layout buttons call addNote and returnHome, and both
 * leave through openHome, which finishes this screen.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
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

public class AddNote extends AppCompatActivity {

    /**
     * Bound in onCreate; addNote reads them, so it relies on onCreate having run first.
     */
    private EditText etTitulo, etmContenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        etTitulo = findViewById(R.id.etTitleNote);
        etmContenido = findViewById(R.id.etmContenido);
    }

    public void addNote(View view){
        Sistema s = new Sistema();
        // When no session is stored, the key is sent as the default value and the server decides
        // how to answer.
        String keyUser = this.getSharedPreferences("sesion", Context.MODE_PRIVATE)
                .getString("key", "");
        String titulo, contenido;
        titulo = etTitulo.getText().toString();
        contenido = etmContenido.getText().toString();

        // A title must be 4 to 24 characters: "Nota" (4) passes, "abc" (3) falls to the first
        // else-if, and a 25-character title reaches the last else.
        if(titulo.length() > 3 && titulo.length() < 25){
            //valido
            if(contenido.length() <= 5000){
                try{
                    final Document document =
                            Jsoup.connect(s.getHost()+"/notas/add")
                            .method(Connection.Method.POST)
                            .data("key", keyUser)
                            .data("titulo", titulo)
                            .data("contenido", contenido)
                            .execute()
                            .parse();

                    // document.text() reduces the parsed page to its text, which here is the JSON
                    // body; a reply that parses but is not a JSON object shows no message.
                    JsonElement elementResponse = new JsonParser().parse(document.text());
                    if(elementResponse.isJsonObject()){
                        JsonObject jsonObject = elementResponse.getAsJsonObject();
                        if(jsonObject.get("error").getAsString().equals("false")){
                            Toast.makeText(AddNote.this, "Agregado correctamente.", Toast.LENGTH_SHORT).show();
                            openHome();
                        }else{
                            Toast.makeText(AddNote.this, jsonObject.get("mensaje").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch(Exception e){
                    // Network failures, unparsable replies and a missing "error" or "mensaje"
                    // field all end here.
                    Toast.makeText(AddNote.this, "Hubo un error al integrar la nota.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(AddNote.this, "El contenido debe no debe tener mas de 5000 catacteres.", Toast.LENGTH_LONG).show();
            }
        }else if(titulo.length() <= 3){
            Toast.makeText(AddNote.this, "El titulo debe tener almenos 4 caracteres.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(AddNote.this, "El titulo debe no debe tener mas de 25 catacteres.", Toast.LENGTH_LONG).show();
        }
    }

    public void returnHome(View view){
        openHome();
    }

    /**
     * Finishing this activity keeps Back from returning to the form after moving to the notes
     * list.
     */
    public void openHome(){
        Intent intent = new Intent(AddNote.this, Logued.class);
        startActivity(intent);
        finish();
    }
}
