/*
 * Shows educational contexts as cards in a RecyclerView and lets the user pick one. Each bind
 * splits the context text to show its period, marks the card that is the host activity's current
 * context, and wires a click. The click passes the chosen context to the listener and then goes
 * back. Filtering swaps in a new list and redraws every row.
 */
package com.velsatro.vmobile.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.ContextTeacherFragment;

import java.util.ArrayList;

public class ContextTeacherAdapter extends RecyclerView.Adapter<ContextTeacherAdapter.TeacherHolder> {

    private ArrayList<ContextResponse.EducationalContext> arrayList = new ArrayList<>();
    private UserCredentials credentials;
    private static ReportResponse reportResponse;
    /**
     * Holds the last context clicked; it is written only in the click handler.
     */
    private ContextResponse.EducationalContext educationalContext;
    private ContextTeacherFragment.OnContextSelectListener listener;
    private Activity activity;


    /**
     * The activity must be a Home, since each bind casts it to read the current context.
     */
    public ContextTeacherAdapter(ArrayList<ContextResponse.EducationalContext> arrayList, Activity activity, ContextTeacherFragment.OnContextSelectListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public TeacherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_context_teacher, parent, false);
        return new TeacherHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeacherHolder holder, final int position) {
        // A type containing "aluno" in any case gets no binding. Such a row is cleared and has
        // no click listener.
        if(!arrayList.get(position).getType().toLowerCase().contains("aluno")) {
            // For example, a context with five dash-separated parts shows its fourth part as the
            // period, and the full text still goes to the context view.
            String[] contexto = arrayList.get(position).getContexto().split("-");
            try {
                // The fourth dash-separated part of the context string is shown as the period.
                // With fewer parts the index throws, and the period view is hidden instead.
                holder.tvPeriodoLetivo.setVisibility(View.VISIBLE);
                holder.tvPeriodoLetivo.setText(contexto[3]);
            }catch (Exception e){
                holder.tvPeriodoLetivo.setVisibility(View.GONE);
                Log.d("AppError", "onBindViewHolder: " + e.getLocalizedMessage());
            }
            holder.tvContexto.setText(arrayList.get(position).getContexto());

            // The check mark compares object identity, so it shows only when the list holds the
            // very same object the activity reports as current.
            if(((Home)activity).getCurrentContext() != arrayList.get(position)) {
                holder.ivChecked.setVisibility(View.GONE);
            } else {
                holder.ivChecked.setVisibility(View.VISIBLE);
            }

            // The position is captured at bind time; filter rebinds every row, so the handler
            // follows the entry the row shows.
            holder.cvContextTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationalContext = arrayList.get(position);
                    listener.onSelect(educationalContext);
                    // Once the listener has the choice, the screen is closed by simulating the
                    // back button.
                    activity.onBackPressed();
                }
            });
        } else {
            // Holders are recycled across rows, so the skipped row must blank the text, check mark
            // and listener that an earlier bind may have left.
            holder.tvPeriodoLetivo.setText("");
            holder.tvContexto.setText("");
            holder.ivChecked.setVisibility(View.GONE);
            holder.cvContextTeacher.setOnClickListener(null);
        }
    }

    /**
     * Replaces the shown list with the one given, holding that same list object, and redraws all
     * rows.
     */
    public void filter(ArrayList<ContextResponse.EducationalContext> filter){
        arrayList = filter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class TeacherHolder extends RecyclerView.ViewHolder{
        private TextView tvPeriodoLetivo, tvContexto;
        private CardView cvContextTeacher;
        private ImageView ivChecked;

        public TeacherHolder(View itemView) {
            super(itemView);
            tvPeriodoLetivo = (TextView) itemView.findViewById(R.id.tvPeriodoLetivo);
            tvContexto = (TextView) itemView.findViewById(R.id.tvDescricaoPeriodo);
            cvContextTeacher = (CardView) itemView.findViewById(R.id.cvContextTeacher);
            ivChecked = (ImageView)itemView.findViewById(R.id.ivChecked);
        }
    }
}
