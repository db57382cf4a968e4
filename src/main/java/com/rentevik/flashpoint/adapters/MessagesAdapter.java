/*
 * Lists messages in a RecyclerView with three row styles, for the selected row, read rows and
 * unread rows, and notifies a listener when a row is tapped. A tap records the tapped position as
 * selected and rebinds all rows so the previous selection loses its highlight. Message bodies are
 * converted from HTML to plain text before display.
 */
package com.rentevik.flashpoint.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.pojos.Messages;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {
    private ArrayList<Messages> messages;
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Index of the highlighted row; it starts at 0, so the first message is highlighted before any
     * tap.
     */
    private int selectedPosition = 0;

    private OnMessageClickListener messageClickListener;

    public MessagesAdapter(ArrayList<Messages> items) {
        this.messages = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLienarLayout;
        private TextView txtName;
        private TextView txtTime;
        private TextView txtSubject;
        private TextView txtMessage;

        public ViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            txtSubject = (TextView) view.findViewById(R.id.txtSubject);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            mLienarLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_message, parent, false);
        parent.getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, mTypedValue, true);
        view.setBackgroundResource(mTypedValue.resourceId);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Messages message = messages.get(position);

        // Selection wins over read state, so a selected unread message gets the selected style.
        // Read is matched case-insensitively against "yes": "YES" counts as read and any other
        // value as unread.
        if (position == selectedPosition) {
            holder.mLienarLayout.setBackgroundColor(Color.parseColor("#c1def0"));
            holder.txtName.setTextColor(Color.BLACK);
            holder.txtTime.setTextColor(Color.BLACK);
            holder.txtSubject.setTextColor(Color.BLACK);
            holder.txtMessage.setTextColor(Color.BLACK);
        } else if (message.getRead().equalsIgnoreCase("yes")) {
            holder.mLienarLayout.setBackgroundColor(Color.parseColor("#E0E0E0"));
            holder.txtName.setTextColor(Color.BLACK);
            holder.txtTime.setTextColor(Color.BLACK);
            holder.txtSubject.setTextColor(Color.BLACK);
            holder.txtMessage.setTextColor(Color.BLACK);
        } else {
            // Every branch sets all four text colors, so a recycled row never keeps another
            // style's colors.
            holder.mLienarLayout.setBackgroundColor(Color.parseColor("#0066CC"));
            holder.txtName.setTextColor(Color.WHITE);
            holder.txtTime.setTextColor(Color.WHITE);
            holder.txtSubject.setTextColor(Color.WHITE);
            holder.txtMessage.setTextColor(Color.WHITE);
        }

        holder.txtName.setText(message.getName());
        holder.txtTime.setText(message.getDate() + " " + message.getTime());
        holder.txtSubject.setText(message.getSubject());

        // Html.fromHtml drops tags and decodes entities; an escaped line break such as &lt;br
        // /&gt; decodes to the literal text "<br />", which the next line turns into a newline.
        String text = Html.fromHtml(message.getMessage()).toString();
        holder.txtMessage.setText(text.replace("<br />", "\n"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes only when a listener is set, and the listener runs before the
                // highlight moves. position is the value captured at bind time, and
                // notifyDataSetChanged rebinds every row so both the old and the new selected row
                // restyle.
                if (null != messageClickListener) {
                    messageClickListener.onMessageClicked(message);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setMessageClickListener(OnMessageClickListener listener){
        this.messageClickListener = listener;
    }

    public interface OnMessageClickListener {
        void onMessageClicked(Messages message);
    }

}
