/*
 * Read-only display of one note, which Logued opens when offline; the title and body come from
 * intent extras and fall back to empty text if absent.
 */
package tech.alrora.tevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ViewNote extends AppCompatActivity {

    TextView txtTitulo, txtContenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_note);

        String titulo, contenido;
        titulo = getIntent().getExtras().getString("tituloNota", "");
        contenido = getIntent().getExtras().getString("contenidoNota", "");

        txtTitulo = findViewById(R.id.txtTitulo);
        txtContenido = findViewById(R.id.txtContenido);

        // Selectable text lets the user copy from a note that cannot be edited offline.
        txtTitulo.setTextIsSelectable(true);
        txtContenido.setTextIsSelectable(true);

        txtTitulo.setText(titulo);
        txtContenido.setText(contenido);
    }

    public void returnHome(View view){
        openHome();
    }

    /**
     * Goes back to Logued and finishes this screen so Back does not return to the note.
     */
    public void openHome(){
        Intent intent = new Intent(ViewNote.this, Logued.class);
        startActivity(intent);
        finish();
    }
}
