/*
 * Shows question-and-answer entries in a RecyclerView, where tapping a row toggles its answer.
 * Each entry's type field picks the view type: 1 inflates the expandable row, and every other
 * value, including null entries mapped to 2, inflates the bottom layout with a holder that binds
 * nothing. The open state lives on the entry object itself, so it survives recycling, and the
 * listener is called after each toggle.
 */
package app.ui.customer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;

import com.alipay.sdk.app.PayResultActivity;

import app.ui.customer.model.ProblemClickListener;
import app.util.CommonUtil;

import java.util.List;

public class CommonProblemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<CommonProblem> problems;
    public ProblemClickListener listener;

    /**
     * The context argument is not stored; rows are inflated from the parent's context instead.
     */
    public CommonProblemAdapter(Context context, List<CommonProblem> problems, ProblemClickListener listener) {
        this.problems = problems;
        this.listener = listener;
    }

    /**
     * Keeps the given list reference and redraws every row through notifyDataSetChanged.
     */
    public void setList(List<CommonProblem> list) {
        this.problems = list;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return PayResultActivity.Utils.size(problems);
    }

    @Override
    public int getItemViewType(int position) {
        CommonProblem commonProblem = problems.get(position);
        // Example: entries with types 1, 1 and 2 give two expandable rows followed by one bottom
        // row.
        return commonProblem == null ? 2 : commonProblem.type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows carry no data, so only ProblemViewHolder is bound.
        if(holder instanceof ProblemViewHolder) {
            ((ProblemViewHolder)holder).bindData(problems.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        if(viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_problem_item, parent, false);
            holder = new ProblemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_problem_bottom, parent, false);
            holder = new PlaceholderViewHolder(v);
        }

        return holder;
    }

    public class ProblemViewHolder extends RecyclerView.ViewHolder {
        public CommonProblem problem;

        public TextView titleView;
        public ImageView iconView;
        public TextView answerView;

        public ProblemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) CommonUtil.findViewSafe(itemView, R.id.title_view);
            iconView = (ImageView) CommonUtil.findViewSafe(itemView, R.id.icon_view);
            answerView = (TextView) CommonUtil.findViewSafe(itemView, R.id.answer_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared entry, so the new state stays in the list and
                    // bindData reapplies it when this row is recycled.
                    problem.open = !problem.open;
                    setExpanded(problem.open);
                    if(listener != null) {
                        listener.onClick(problem);
                    }
                }
            });
        }

        void bindData(CommonProblem problem) {
            // getItemViewType sends null entries to the placeholder type, so this guard only
            // covers a null reaching the holder another way; the previous binding is kept.
            if(problem == null) {
                return;
            }
            this.problem = problem;
            titleView.setText(problem.problem);
            answerView.setText(problem.answer);

            setExpanded(problem.open);
        }

        /**
         * Collapsing uses GONE rather than INVISIBLE, so the answer takes no space and the row
         * shrinks.
         */
        public final void setExpanded(boolean expanded) {
            if(expanded) {
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.ic_common_problem_expand));
                answerView.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.ic_common_problem_collapse));
                answerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the bottom layout; it has no fields and onBindViewHolder skips it.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
