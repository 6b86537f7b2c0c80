/*
 * Feeds a list of NoteModel objects to a list view. The count and the items come straight from
 * that list. Each row is inflated from item_nota only when no recycled view is offered, and is
 * then refilled with that note's title and content.
 */
package tech.alrora.tevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tech.alrora.tevo.R;
import tech.alrora.tevo.models.NoteModel;

/**
 * One row per note, in the list's order, showing its title and content.
 */
public class NotasAdaptador extends BaseAdapter {

    private Context context;
    private List<NoteModel> notas;

    public NotasAdaptador(Context context, List<NoteModel> notas){
        this.context = context;
        this.notas = notas;
    }

    @Override
    public int getCount(){
        return notas.size();
    }

    @Override
    public Object getItem(int position){
        return notas.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is the note's own id, not its position.
        return notas.get(position).getIdNota();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            // Passing parent with attachToRoot false applies the row layout's params while leaving
            // the ListView to attach the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nota, parent, false);
        }
        NoteModel nota = notas.get(position);
        ((TextView)convertView.findViewById(R.id.txtTituloNota)).setText(nota.getTituloNota());
        ((TextView)convertView.findViewById(R.id.txtContenidoNota)).setText(nota.getContenidoNota());
        return convertView;
    }
}
