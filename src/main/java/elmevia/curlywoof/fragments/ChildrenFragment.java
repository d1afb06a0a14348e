/*
 * Shows the children from the database as cards in a two-column grid, with a uniform margin around
 * each card. Tapping the create button or a card replaces the list in the same container slot with
 * a CreateKidFragment; in the second case the tapped child is passed to it. Both transactions go
 * on the back stack, so Back returns to the list.
 */
package elmevia.curlywoof.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elmevia.curlywoof.R;
import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Child;
import elmevia.curlywoof.model.ChildAdapter;

import java.util.ArrayList;

/**
 * Fragment that handles the children list
 *
 */
public class ChildrenFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.list_children_recyclerview, container, false);
		RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.child_recylerview);
		recyclerView.addItemDecoration(new MarginDecoration(getContext()));

		// Two columns; the span lookup below decides how many of them each item takes.
		final GridLayoutManager glm = new GridLayoutManager(getContext(), 2);

		DbHelper dbhelp = DbHelper.getInstance(getActivity());
		ArrayList<Child> childrenArrayList = dbhelp.getChildren();

		View.OnClickListener buttonCreateKidListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The order is enter, exit, pop enter, pop exit: the form slides up from the
				// bottom, and on Back the list slides back in from the top.
				ft.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top, R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
				ft.replace(R.id.children_fragment, new CreateKidFragment());
				ft.addToBackStack(null);
				ft.commit();
			}
		};

		ChildAdapter.CustomItemClickListener itemClickListener = new ChildAdapter.CustomItemClickListener()
		{
			@Override
			public void onItemClick(View v, Child child)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				CreateKidFragment ckFragment = new CreateKidFragment();
				ckFragment.setChild(child);

				ft.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top, R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
				ft.replace(R.id.children_fragment, ckFragment);
				ft.addToBackStack(null);

				ft.commit();
			}
		};

		final ChildAdapter ca = new ChildAdapter(childrenArrayList, buttonCreateKidListener, itemClickListener);

		// the last item spans the full row
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// The last adapter position fills the whole row and every other item takes one
				// column; for example, with 5 items, positions 0 to 3 form two rows of two and
				// position 4 spans both columns of the third row.
				return ca.getItemCount() - 1 == position ? glm.getSpanCount() : 1;
			}
		});

		recyclerView.setLayoutManager(glm);

		recyclerView.setAdapter(ca);
		return view;
	}

	/**
	 * Decorations are used to give margin to the children recyclerview
	 */
	public class MarginDecoration extends RecyclerView.ItemDecoration
	{
		private int margin;

		public MarginDecoration(Context context)
		{
			// Read once, in pixels, from a dimension resource.
			margin = context.getResources().getDimensionPixelSize(R.dimen.children_item_margin);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// Every side of every item gets the margin, so two neighbouring items end up 2 ×
			// margin apart while the grid edges get a single margin.
			outRect.set(margin, margin, margin, margin);
		}
	}

}
