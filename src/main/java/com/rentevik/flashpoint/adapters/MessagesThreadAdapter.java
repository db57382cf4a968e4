/*
 * Shows the messages of one thread, each row using a left or a right header depending on whether
 * the row's id contains the signed-in employee's email from SessionManager. Each header carries
 * its own name, email, time, text and attachment button, and binding fills only the header it
 * makes visible. Attachment taps pass a URL built from a fixed image base and the row's image name
 * to the registered listener. onCreateViewHolder stores the SessionManager that binding reads.
 */
package com.rentevik.flashpoint.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.pojos.MessageThread;
import com.rentevik.flashpoint.pojos.Messages;

import java.util.ArrayList;

public class MessagesThreadAdapter extends RecyclerView.Adapter<MessagesThreadAdapter.ViewHolder> {
    /**
     * Thread entries in display order, used as passed in.
     */
    private ArrayList<MessageThread> messages;
    private final TypedValue mTypedValue = new TypedValue();
    private OnMessageActionListener messageActionListener;
    private Messages message;

    private SessionManager sm;

    public MessagesThreadAdapter(ArrayList<MessageThread> items) {
        this.messages = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLienarLayout;
        private TextView txtName;
        private Button btnAttachment;
        private TextView txtEmail;
        private TextView txtTime;
        private TextView txtMessage;
        private TextView txtSubject;
        private TextView txtSubjectRight;

        private RelativeLayout mLeftLayout;
        private RelativeLayout mRightLayout;

        private TextView txtNameRight;
        private Button btnAttachmentRight;
        private TextView txtEmailRight;
        private TextView txtTimeRight;
        private TextView txtMessageRight;

        public ViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            btnAttachment = (Button) view.findViewById(R.id.btnAttachment);
            txtEmail = (TextView) view.findViewById(R.id.txtEmail);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            mLienarLayout = (LinearLayout) view.findViewById(R.id.rootLayout);

            // Two alternative header blocks in the same row layout; binding shows one and hides
            // the other, or hides both.
            mLeftLayout = (RelativeLayout) view.findViewById(R.id.threadHeaderLeft);
            mRightLayout = (RelativeLayout) view.findViewById(R.id.threadHeaderRight);

            // The right-side views use the layout ids ending in 1.
            txtNameRight = (TextView) view.findViewById(R.id.txtName1);
            btnAttachmentRight = (Button) view.findViewById(R.id.btnAttachment1);
            txtEmailRight = (TextView) view.findViewById(R.id.txtEmail1);
            txtTimeRight = (TextView) view.findViewById(R.id.txtTime1);
            txtMessageRight = (TextView) view.findViewById(R.id.txtMessage1);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_thread, parent, false);
        parent.getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, mTypedValue, true);
        view.setBackgroundResource(mTypedValue.resourceId);
        // Stored for onBindViewHolder, which reads the employee email from it for every row.
        sm = SessionManager.getInstance(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MessageThread thread = messages.get(position);

        // A null message text binds as empty. Any other failure in binding is swallowed, and a
        // row that fails may keep the contents of a recycled row.
        try {
            // Converted once and reused by whichever header is shown.
            String text = thread.getMessage() != null ? Html.fromHtml(thread.getMessage()).toString() : "";

            if(thread.getId()!=null) {
                // A substring match, not equality: an id containing the email anywhere selects the
                // left header and its background, and any other id selects the right header and
                // the other background.
                if (thread.getId().contains(sm.getEmpEmail())) {
                    Log.d("Message Thread Match:", thread.getId() + " " + sm.getEmpEmail());
                    holder.mLienarLayout.setBackgroundColor(Color.parseColor("#BBDEEF"));
                    // Both headers' visibility is set in each branch because a recycled holder may
                    // carry the other header's state.
                    holder.mLeftLayout.setVisibility(View.VISIBLE);
                    holder.mRightLayout.setVisibility(View.GONE);

                    holder.txtMessage.setText(text.replace("<br />", "\n"));
                    holder.txtName.setText(thread.getEmp_name());
                    holder.txtEmail.setText(thread.getEmail());
                    holder.txtTime.setText(thread.getDatetime());
                } else {
                    Log.d("Message Thread UnMatch:", thread.getId() + " " + sm.getEmpEmail());
                    holder.mLienarLayout.setBackgroundColor(Color.parseColor("#D2E8F5"));
                    holder.mRightLayout.setVisibility(View.VISIBLE);
                    holder.mLeftLayout.setVisibility(View.GONE);

                    holder.txtMessageRight.setText(text.replace("<br />", "\n"));
                    holder.txtNameRight.setText(thread.getEmp_name());
                    holder.txtEmailRight.setText(thread.getEmail());
                    holder.txtTimeRight.setText(thread.getDatetime());
                }
            } else {
                // Rows without an id show neither header, and their text views are left unchanged.
                holder.mLeftLayout.setVisibility(View.GONE);
                holder.mRightLayout.setVisibility(View.GONE);
            }

            // Both buttons send the same URL: the fixed image base followed by the image name,
            // read at click time from the thread captured at bind.
            holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != messageActionListener) {
                        //attachment
                        messageActionListener.onAttachmentClicked("https://www.vendor.example/images/" + thread.getMessage_image());
                    }
                }
            });

            holder.btnAttachmentRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != messageActionListener) {
                        //attachment
                        messageActionListener.onAttachmentClicked("https://www.vendor.example/images/" + thread.getMessage_image());
                    }
                }
            });

        // In either branch each attachment button is visible only when the image name is non-null
        // and non-empty; otherwise it is INVISIBLE, which keeps its space in the layout.
        if (sm.getEmpEmail().equalsIgnoreCase(thread.getThread_id())) {
            if(thread.getMessage_image()!=null){
                holder.btnAttachment.setVisibility(thread.getMessage_image().equals("")?View.INVISIBLE:View.VISIBLE);
            } else {
                holder.btnAttachment.setVisibility(View.INVISIBLE);
            }
            if(thread.getMessage_image()!=null){
                holder.btnAttachmentRight.setVisibility(thread.getMessage_image().equals("")?View.INVISIBLE:View.VISIBLE);
            } else {
                holder.btnAttachmentRight.setVisibility(View.INVISIBLE);
            }
        } else {
            if(thread.getMessage_image()!=null){
                holder.btnAttachment.setVisibility(thread.getMessage_image().equals("")?View.INVISIBLE:View.VISIBLE);
            } else {
                holder.btnAttachment.setVisibility(View.INVISIBLE);
            }
            if(thread.getMessage_image()!=null){
                holder.btnAttachmentRight.setVisibility(thread.getMessage_image().equals("")?View.INVISIBLE:View.VISIBLE);
            } else {
                holder.btnAttachmentRight.setVisibility(View.INVISIBLE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        } catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setMessage(Messages message) {
        this.message = message;
    }

    public void setMessageActionListener(OnMessageActionListener listener){
        this.messageActionListener = listener;
    }



    /**
     * Receives the full image URL built from the tapped row's image name.
     */
    public interface OnMessageActionListener {
        void onAttachmentClicked(String imageurl);
    }

}
