/*
 * Lists workspaces in a RecyclerView, showing each one's name. A click on a row reports its
 * adapter position to the registered listener, which maps it back to its own list. The constructor
 * keeps the caller's list itself, whereas swapData copies the given list into a new one, so later
 * changes to the caller's list stay unseen until the next swap.
 */
package vn.briveren.ott.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.utils.widget.WalaImageView;

public class ListWorkspaceApdapter extends RecyclerView.Adapter<ListWorkspaceApdapter.ViewHolder> {
    /**
     * Replaced by the constructor argument; getItemCount treats a null list as empty.
     */
    private ArrayList<CommModel.WorkSpace> listWorkSpaces = new ArrayList<>();

    /**
     * Must be set before any row can be clicked, because the row click calls it with no null
     * check.
     */
    private WorkspaceListApdaterListener workspaceListApdaterListener;

    public WorkspaceListApdaterListener getWorkspaceListApdaterListener() {
        return workspaceListApdaterListener;
    }

    public void setWorkspaceListApdaterListener(WorkspaceListApdaterListener workspaceListApdaterListener) {
        this.workspaceListApdaterListener = workspaceListApdaterListener;
    }

    public ListWorkspaceApdapter(ArrayList<CommModel.WorkSpace> listWorkSpaces) {
        this.listWorkSpaces = listWorkSpaces;
    }

    @NonNull
    @Override
    public ListWorkspaceApdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workspace_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListWorkspaceApdapter.ViewHolder holder, int position) {
        // The name is set only when present, so a workspace with no name shows empty text.
        if (listWorkSpaces.get(position).hasName()) {
            holder.tvName.setText(listWorkSpaces.get(position).getName());
        } else {
            holder.tvName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (listWorkSpaces != null) {
            return listWorkSpaces.size();
        } else {
            return 0;
        }
    }

    /**
     * The argument must not be null, since addAll reads it; an empty list clears the display.
     */
    public void swapData(ArrayList<CommModel.WorkSpace> list) {
        listWorkSpaces = new ArrayList<>();
        listWorkSpaces.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected WalaImageView tvIcon;
        protected TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvIcon = (WalaImageView) itemView.findViewById(R.id.iv_workspace_avatar);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_workspace_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is
                    // pending, so the listener can receive -1.
                    workspaceListApdaterListener.onClickWorkspaceItem(getAdapterPosition());
                }
            });
        }

    }

    /**
     * Implemented by the owner to react to a tapped workspace by its index.
     */
    public interface WorkspaceListApdaterListener {
        void onClickWorkspaceItem(int index);
    }

}
