/*
 * Shows a list of channel logos in a RecyclerView and keeps one row highlighted as the current
 * selection. onBindViewHolder paints the row at selected_position white and every other row
 * transparent, then binds the logo and a click handler. A click moves selected_position to the
 * clicked row, redraws the old and new rows so only one stays white, and passes that channel to
 * the listener given by the caller. The adapter keeps the caller's list itself, so changes to it
 * appear only after the caller notifies the adapter.
 */
package weldenex.tokensoft.com.weldenex;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class channellistAdapter extends RecyclerView.Adapter<channellistAdapter.ViewHolder> {

    private List<channel> channelList;
    private final channellistAdapter.OnItemClickListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    public int selected_position = 0; // You have to set this globally in the Adapter class
    private Activity activity;
    public channellistAdapter( List<channel> channelList,Activity activity ,OnItemClickListener listener) {
        this.channelList = channelList;
        this.activity=activity;
        this.listener = listener;
    }

    @Override
    public channellistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_xml, parent, false);
        return new channellistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final channellistAdapter.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(selected_position == position ? Color.WHITE : Color.TRANSPARENT);
        holder.bind(channelList.get(position),listener);
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(channel item);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.icon);
        }
        public void bind(final channel ch, final OnItemClickListener listener) {

            Glide.with(itemView.getContext())
                    .load(ch.getChannel_logo()).fitCenter().placeholder(R.drawable.ic_continue).into(logo);
            // The listener is set again on each bind because holders are reused for other rows;
            // the closure captures the channel of this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous clicked position
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)return;
                    notifyItemChanged(selected_position);
                    // Updated position
                    selected_position = getAdapterPosition();
                    // Update the status as new select item
                    notifyItemChanged(selected_position);
                    listener.onItemClick(ch);
                }
            });
        }
    }



}
