/*
 * Shows frequently asked questions as rows; tapping a title row expands or collapses its answer.
 * The expanded state is kept in each UsualQuestion's isShow field, so it survives scrolling and
 * rebinding. A tap flips the field and rebinds only that row.
 */
package com.belvonor.cloudphone.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.UsualQuestion;

import java.util.ArrayList;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.ViewHolder> {

  private ArrayList<UsualQuestion> list;

  public QuestionListAdapter(ArrayList<UsualQuestion> list) {
    this.list = list;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usual_question,
        parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    UsualQuestion usualQuestion = list.get(position);
    holder.title.setText(usualQuestion.title);
    holder.content.setText(usualQuestion.desc);
    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        usualQuestion.isShow = !usualQuestion.isShow;
        // Only this row is redrawn, because no other row depends on this question's state.
        notifyItemChanged(position);
      }
    });
    // Bind reads isShow every time, so a recycled view never keeps another question's expanded
    // answer.
    if (usualQuestion.isShow) {
      holder.content.setVisibility(View.VISIBLE);
    } else {
      holder.content.setVisibility(View.GONE);
    }
    // The divider is hidden only under the last question.
    if (position == list.size() - 1) {
      holder.line.setVisibility(View.GONE);
    } else {
      holder.line.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView content;
    RelativeLayout relativeLayout;
    View line;
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.question_title);
      content = itemView.findViewById(R.id.question_answer);
      relativeLayout = itemView.findViewById(R.id.question_rl);
      line = itemView.findViewById(R.id.line);
    }
  }
}
