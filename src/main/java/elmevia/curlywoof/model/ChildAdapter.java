/*
 * Backs a RecyclerView that lists children followed by one extra row holding a "new child" button.
 * The item count is the child count plus one, and getItemViewType marks the last position as the
 * button type, so onCreateViewHolder inflates either a child row or the button row. Child rows
 * report taps with the tapped Child through CustomItemClickListener. The button row hands its
 * clicks to the OnClickListener given at construction.
 */
package elmevia.curlywoof.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmevia.curlywoof.R;

import java.util.ArrayList;

public class ChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Constants
    public final int CONTENT_TYPE = 1;
    /**
     * These two view type codes are returned by getItemViewType and tested in onCreateViewHolder.
     */
    public final int BUTTON_TYPE = 2;

    //Attributes
    private ArrayList<Child> children;
    private View.OnClickListener buttonOnClickListener;
    private CustomItemClickListener itemOnClickListener;

    public interface CustomItemClickListener {
        public void onItemClick(View view, Child child);
    }

    public ChildAdapter(ArrayList<Child> children, View.OnClickListener buttonListener, CustomItemClickListener itemListener) {
        // Keeps the caller's list itself. getItemCount, binding and click handling all read this
        // same list.
        this.children = children;
        this.buttonOnClickListener = buttonListener;
        this.itemOnClickListener = itemListener;
    }

    public class ButtonHolder extends RecyclerView.ViewHolder {
        public Button newChildButton;

        public ButtonHolder(View itemView) {
            super(itemView);

            newChildButton = (Button) itemView.findViewById(R.id.list_children_button_new);
            // As an inner class, the holder reads the adapter's button listener when it is
            // created, so every button row shares that one listener.
            newChildButton.setOnClickListener(buttonOnClickListener);
        }
    }

    public class ChildHolder extends RecyclerView.ViewHolder {
        public LinearLayout childLayout;
        public ImageView childPicture;
        public TextView childName;

        public ChildHolder(View itemView) {
            super(itemView);

            childLayout = (LinearLayout) itemView.findViewById(R.id.list_children_layout_item);
            childPicture = (ImageView) itemView.findViewById(R.id.list_children_imageview_picture);
            childName = (TextView) itemView.findViewById(R.id.list_children_textview_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last child is the "new child" button.
        return (position == children.size() ? BUTTON_TYPE : CONTENT_TYPE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == CONTENT_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_children_item, parent, false);

            // Declared final so the anonymous listener below can capture it. The listener is
            // attached once per created holder, not on every bind.
            final ChildHolder vh = new ChildHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the child when the click happens, so a recycled row maps to its
                    // current data. The position is NO_POSITION (-1) while updates are pending, and
                    // such a tap is ignored.
                    if (vh.getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemOnClickListener.onItemClick(v, children.get(vh.getAdapterPosition()));
                }
            });

            return vh;
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_children_button, parent, false);

            return new ButtonHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Button rows are left untouched because they show no per-position data. For a child row,
        // position is a valid index into children because the button sits after the last child.
        if (holder instanceof ChildHolder) {
            Child child = children.get(position);

            ChildHolder ch = (ChildHolder) holder;
            ch.childName.setText(child.getName());

            // With no picture, the no-photo image is shown, so a recycled row drops the last one.
            if (child.getPicture() != null) {
                ch.childPicture.setImageBitmap(child.getPicture());
            } else {
                ch.childPicture.setImageResource(R.drawable.nofotoface);
            }

            // Anything other than FEMALE, including a null gender, gets the blue background.
            if (child.getGender() == Child.Gender.FEMALE) {
                ch.childLayout.setBackgroundResource(R.color.female_pink);
            } else {
                ch.childLayout.setBackgroundResource(R.color.male_blue);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the button row, so an empty list still shows the button on its own.
        return children.size() + 1;
    }
}
