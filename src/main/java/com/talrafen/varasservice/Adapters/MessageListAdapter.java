/*
 * Lists Message items, each row showing the title, a one-line text and a solar-calendar date. A
 * tap opens ShowMessageDialog with the Message passed as a Parcelable in its arguments. A long
 * press asks for confirmation and then calls ServiceHelper.deleteMessages with the stored user id
 * and the message id. A progress dialog is shown until the call completes or fails. A result of
 * "0" makes the owning fragment run onPageShow and shows a confirmation.
 */
package com.talrafen.varasservice.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.BaseFragment;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Interfaces.ViewHolderClickListener;
import com.talrafen.varasservice.Model.Message;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> implements ViewHolderClickListener {
    private static final String MESSAGE_TAG = "Message";
    /**
     * Starts as an empty list so getItemCount works before setItems is first called.
     */
    private List<Message> dataItems = new ArrayList<>();
    private MainActivity activity;
    private final BaseFragment messagesFragment;
    /**
     * Shared by showProgress and hideProgressBar: it is created before each delete request and
     * dismissed when that request ends.
     */
    private ProgressDialog progress;

    public MessageListAdapter(MainActivity activity, BaseFragment messagesFragment) {
        this.activity = activity;
        this.messagesFragment = messagesFragment;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        //init your item view
        Message message = dataItems.get(position);
        // A null message text is cleared explicitly, so a recycled row does not keep the previous
        // message's text.
        if (message.getMessage() != null) {
            holder.messageText.setText(dataItems.get(position).getMessage());
        } else {
            holder.messageText.setText("");
        }
        // The list shows one line; the dialog raises this to ten for the same layout.
        holder.messageText.setMaxLines(1);
        holder.messageTitle.setText(dataItems.get(position).getTitle());
        holder.dateTextView.setText(SolarCalendar.getDateTime(dataItems.get(position).getTime()));
        holder.item = dataItems.get(position);
        // The adapter is reattached as listener on every bind.
        holder.viewHolderClickListener = this;
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setItems(List<Message> result) {
        this.dataItems = result;
        this.notifyDataSetChanged();
    }

    @Override
    public void onViewClick(RecyclerView.ViewHolder viewHolder) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = new ShowMessageDialog();
        Bundle args = new Bundle();
        args.putParcelable(MESSAGE_TAG, messageViewHolder.item);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "Message Fragment");
    }

    @Override
    public void onViewLongClick(RecyclerView.ViewHolder viewHolder) {
        final MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        showDeleteDialog(messageViewHolder.item);
    }

    /**
     * Only the Yes button deletes; No just closes the dialog.
     */
    private void showDeleteDialog(final Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete_message_title))
                .setMessage(activity.getString(R.string.delete_message_dialog_messsage))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Shows the progress dialog before the request. onComplete and onError both hide it, and only
     * onError calls the superclass handler.
     */
    private void deleteMessage(Message message) {
        showProgress();
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(activity);
        ServiceHelper.deleteMessages(sharedPreferences.getUserID(), message.getId(),
                new CustomObserver<ServiceHelper.StringResult>(activity) {
                    @Override
                    public void onComplete() {
                        hideProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgressBar();
                    }

                    @Override
                    public void onNext(ServiceHelper.StringResult messageResult) {
                        // The server's error field picks the outcome. "0" means deleted and
                        // triggers a reload through the fragment. "error_fill_complete" shows a
                        // generic error. Any other value shows nothing.
                        switch (messageResult.error) {
                            case "0":
                                messagesFragment.onPageShow();
                                activity.showMessage(R.string.message_deleted);
                                break;
                            case "error_fill_complete":
                                activity.showMessage(R.string.unknown_error);
                                break;
                        }
                    }
                });
    }

    private void showProgress() {
        // The final true makes the progress indicator indeterminate.
        progress = ProgressDialog.show(activity, "dialog title", "dialog message", true);
    }

    private void hideProgressBar() {
        progress.dismiss();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        Message item;
        ViewHolderClickListener viewHolderClickListener;
        TextView messageText;
        TextView messageTitle;
        TextView dateTextView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.mesage);
            changeFont(itemView.getResources().getAssets());
            messageTitle = itemView.findViewById(R.id.title);
            dateTextView = itemView.findViewById(R.id.message_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewClick(MessageViewHolder.this);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewLongClick(MessageViewHolder.this);
                    }
                    // Returning true consumes the long press, so no tap and no message dialog
                    // follows the delete prompt.
                    return true;
                }
            });
        }

        private void changeFont(AssetManager assets) {
        }
    }

    /**
     * Shows the full message. The Message comes from the arguments Bundle under MESSAGE_TAG.
     */
    public static class ShowMessageDialog extends DialogFragment {
        private Message message;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            message = getArguments().getParcelable(MESSAGE_TAG);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.message_item, container, false);

            MessageViewHolder holder = new MessageListAdapter.MessageViewHolder(view);
            // When the message text is null, the layout's default text stays in place.
            if (message.getMessage() != null) {
                holder.messageText.setText(message.getMessage());
            }
            // Up to ten lines, with a scrolling movement method so longer text can be scrolled
            // inside the view.
            holder.messageText.setMaxLines(10);
            holder.messageText.setMovementMethod(new ScrollingMovementMethod());
            holder.messageTitle.setText(message.getTitle());
            holder.dateTextView.setText(SolarCalendar.getDateTime(message.getTime()));
            holder.item = message;
            return view;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Removes the dialog title bar, so the message layout supplies its own title.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }
}
