/*
 * Renders a caller-owned list of InstitutionData as rows of item_schedule with six text fields and
 * no tap handling. Each bind copies six fields of one record into the holder's views, and every
 * view is set on every bind. The list is held by reference, not copied, so changes need a notify
 * call from the caller.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;

import java.util.List;

/**
 * Shows scholarship records, one row each, with the InstitutionData slots as ScholarshipStatus
 * fills them: campus = student name, gSF = semester, courseType = academic year, admissionYear =
 * institution, completionYear = programme, studentId = payment status.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    private final LayoutInflater inflater;
    private final List<InstitutionData> records;

    public ScheduleAdapter(Context context, List<InstitutionData> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_schedule, parent, false);
        return new ScheduleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        // All six views are written on each bind, so a recycled holder shows nothing from the
        // record it held before.
        InstitutionData record = records.get(position);
        // The field names do not match the columns they fill. This pairing and the code that
        // writes the records must change together, or values land under the wrong heading.
        holder.studentName.setText(record.campus);
        holder.semester.setText(record.gSF);
        holder.academicYear.setText(record.courseType);
        holder.institution.setText(record.admissionYear);
        holder.programme.setText(record.completionYear);
        holder.paymentStatus.setText(record.studentId);
    }

    /**
     * Holds the six text views, found once per inflated row so that binding does no view lookups.
     */
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView studentName;
        public TextView semester;
        public TextView academicYear;
        public TextView institution;
        public TextView programme;
        public TextView paymentStatus;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.schedule_student_name);
            semester = itemView.findViewById(R.id.schedule_semester);
            academicYear = itemView.findViewById(R.id.schedule_academic_year);
            institution = itemView.findViewById(R.id.schedule_institution);
            programme = itemView.findViewById(R.id.schedule_programme);
            paymentStatus = itemView.findViewById(R.id.schedule_payment_status);
        }
    }
}
