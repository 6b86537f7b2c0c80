/*
 * Shows the signed-in user's notes as a list and routes to adding, editing, viewing and logging
 * out. On creation it fetches the notes with the session key when Sistema reports a connection, or
 * reuses the last reply cached in the "notas" preferences when offline. Both paths go through
 * saveNotesForShow, which parses the JSON into NoteModel items, caches it and binds the list.
 * Tapping an item opens EditNote when online or the read-only ViewNote when offline, passing id,
 * title and body as extras, and adding a note is refused offline.
 */
package tech.alrora.tevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tech.alrora.tevo.adapters.NotasAdaptador;
import tech.alrora.tevo.apis.Sistema;
import tech.alrora.tevo.models.NoteModel;

public class Logued extends AppCompatActivity {

    private ListView listNotes;
    private static ConnectivityManager manager;
    /**
     * Filled only by saveNotesForShow and read by the adapter and the click listener, so list
     * positions match indices here; entries are appended and never cleared within one activity
     * instance.
     */
    private List<NoteModel> lstNt = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logued);

        listNotes = findViewById(R.id.listNotes);

        this.getMyNotes();
    }

    public void getMyNotes(){
        SharedPreferences preferences = this.getSharedPreferences("sesion", Context.MODE_PRIVATE);
        String keyUser = preferences.getString("key", "");

        Sistema s = new Sistema();

        // Offline, nothing is requested and the cached JSON string is parsed instead.
        if(Sistema.isOnline(Logued.this)){
            try {
                Document document = Jsoup.connect(s.getHost()+"/notas/my")
                        .data("key",keyUser)
                        .method(Connection.Method.POST)
                        .execute()
                        .parse();

                saveNotesForShow(document.text());
            } catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(this, "Hubo un error al cargar las notas.", Toast.LENGTH_LONG).show();
            }
        }else{
            // If nothing has been cached yet, the default string is not valid JSON, so the parse
            // in saveNotesForShow throws and is caught, leaving the list empty.
            saveNotesForShow(this.getSharedPreferences("notas", Context.MODE_PRIVATE)
                            .getString("json", ""));
        }
    }

    public void saveNotesForShow(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a successful reply is turned into notes and cached, so a server error never
            // overwrites the previous cache.
            if(jsonObject.getString("error").equals("false")){

                JSONArray jsonArray = jsonObject.getJSONArray("notas");

                // Each element needs "idNota", "tituloNota" and "contenidoNota"; a missing one
                // throws partway, leaving the earlier notes in lstNt but nothing cached or shown.
                for(int i = 0; i < jsonArray.length(); i++){
                    lstNt.add(
                            new NoteModel(
                                    jsonArray.getJSONObject(i).getInt("idNota"),
                                    jsonArray.getJSONObject(i).getString("tituloNota"),
                                    jsonArray.getJSONObject(i).getString("contenidoNota")
                            )
                    );
                }

                //---------- para ser utilizadas al momento de no tener internet
                SharedPreferences sharedPreferences = getSharedPreferences("notas", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The raw reply is stored so offline reads repeat the same parse; a cached reply
                // with two notes, for example, rebuilds two list rows.
                editor.putString("json", response);
                editor.commit();

                visibleNotes();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void visibleNotes(){
        NotasAdaptador adaptador = new NotasAdaptador(Logued.this, lstNt);
        listNotes.setAdapter(adaptador);

        listNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lstNt directly because the adapter was built from this same
                // list.
                NoteModel noteModel = lstNt.get(position);
                editNote(noteModel.getIdNota(), noteModel.getTituloNota(), noteModel.getContenidoNota());
            }
        });
    }

    public void logout(View view){
        Intent intent = new Intent(Logued.this, Logout.class);
        startActivity(intent);
        finish();
    }

    public void addNote(View view){
        // AddNote is only opened from here when Sistema reports a connection.
        if(Sistema.isOnline(Logued.this)){
            Intent intent = new Intent(Logued.this, AddNote.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(this, "No puedes agregar una nota si no tienes internet", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The extra keys here must match those read by EditNote and ViewNote.
     */
    public void editNote(int id, String titulo, String contenido){
        if(Sistema.isOnline(Logued.this)){
            Intent intent = new Intent(Logued.this, EditNote.class);
            intent.putExtra("idNota", id);
            intent.putExtra("tituloNota", titulo);
            intent.putExtra("contenidoNota", contenido);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(Logued.this, ViewNote.class);
            intent.putExtra("idNota", id);
            intent.putExtra("tituloNota", titulo);
            intent.putExtra("contenidoNota", contenido);

            startActivity(intent);
            finish();
        }
    }
}
