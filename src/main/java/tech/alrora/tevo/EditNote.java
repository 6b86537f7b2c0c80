/*
 * Edits or deletes one existing note whose id, title and body arrive as intent extras from Logued
 * under "idNota", "tituloNota" and "contenidoNota". Saving applies the same length rules as
 * AddNote and posts key, note id, title and body to the edit endpoint, while deleting posts only
 * key and id to the delete endpoint. Both read the session key from the "sesion" preferences and
 * treat an "error" value of "false" as success. Saving keeps the user on this screen; a successful
 * delete and the back button return to Logued through openHome.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tech.alrora.tevo.apis.Sistema;

public class EditNote extends AppCompatActivity {

    private EditText etmContenido, etTitleNote;
    /**
     * Set once in onCreate and sent as the "nota" parameter by both editarNota and borrarNota.
     */
    private int idNota;
    /**
     * Start as the values passed in and are overwritten with the field contents each time
     * editarNota runs.
     */
    private String titulo, contenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        // getExtras() must be non-null here, so this screen has to be started with the extras that
        // Logued.editNote adds.
        idNota = getIntent().getExtras().getInt("idNota");
        titulo = getIntent().getExtras().getString("tituloNota");
        contenido = getIntent().getExtras().getString("contenidoNota");

        etTitleNote = findViewById(R.id.etTitleNote);
        etmContenido = findViewById(R.id.etmContenido);

        etTitleNote.setText(titulo);
        etmContenido.setText(contenido);
    }

    public void editarNota(View view){
        titulo = etTitleNote.getText().toString();
        contenido = etmContenido.getText().toString();

        // Title of 4 to 24 characters and content of at most 5000; a 30-character title, for
        // example, skips the request and shows the last toast.
        if(titulo.length() > 3 && titulo.length() < 25){
            //valido
            if(contenido.length() <= 5000){
                //conexion al api para editar la nota
                String key = this.getSharedPreferences("sesion", Context.MODE_PRIVATE).
                        getString("key", "");

                Sistema s = new Sistema();

                try {
                    Document document = Jsoup.connect(s.getHost()+"/notas/editar")
                            .data("key", key)
                            .data("nota", String.valueOf(idNota))
                            .data("titulo", titulo)
                            .data("contenido", contenido)
                            .method(Connection.Method.POST)
                            .execute()
                            .parse();

                    // getString throws if "error" is absent, which sends control to the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(document.text());
                    if(jsonObject.getString("error").equals("false")){

                        // On success the server's message is shown and the form stays open with
                        // the edited text.
                        Toast.makeText(EditNote.this, jsonObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
                    }


                }catch(Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(EditNote.this, "Hubo un error al guardar la nota.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(EditNote.this, "El contenido debe no debe tener mas de 5000 catacteres.", Toast.LENGTH_LONG).show();
            }
        }else if(titulo.length() <= 3){
            Toast.makeText(EditNote.this, "El titulo debe tener almenos 4 caracteres.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(EditNote.this, "El titulo debe no debe tener mas de 25 catacteres.", Toast.LENGTH_LONG).show();
        }
    }

    public void borrarNota(View view){
        String key = this.getSharedPreferences("sesion", Context.MODE_PRIVATE).
                getString("key", "");

        Sistema s = new Sistema();

        try {
            Document document = Jsoup.connect(s.getHost()+"/notas/eliminar")
                    .data("key", key)
                    .data("nota", String.valueOf(idNota))
                    .method(Connection.Method.POST)
                    .execute()
                    .parse();

            JSONObject jsonObject = new JSONObject(document.text());
            // Only an "error" of "false" leaves the screen; any other reply keeps the note open.
            if(jsonObject.getString("error").equals("false")){

                Toast.makeText(EditNote.this, jsonObject.getString("mensaje"), Toast.LENGTH_SHORT).show();

                openHome();
            }


        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(EditNote.this, "Hubo un error al borrar la nota.", Toast.LENGTH_SHORT).show();
        }

    }

    public void returnHome(View view){
        openHome();
    }

    /**
     * Starts Logued, which loads the note list in its onCreate, and finishes this screen so Back
     * does not return to it.
     */
    public void openHome(){
        Intent intent = new Intent(EditNote.this, Logued.class);
        startActivity(intent);
        finish();
    }
}
