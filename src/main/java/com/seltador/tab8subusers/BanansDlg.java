/*
 * Shows a dialog with a title from resources, a close button and a nested list fragment from the
 * Banans package placed in its fragment8Banansholder container. The list is added through the
 * child fragment manager and onto the back stack, and only when the lookup finds no fragment under
 * that id.
 */
package com.seltador.tab8subusers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltador.R;
import com.seltador.tab8subusers.Banans.ItemListFragment;

public class BanansDlg extends DialogFragment implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated against the container without attaching, so the dialog frame adds the view
		// itself.
		View rootView = inflater.inflate(R.layout.tab8_banans, container, false);
		Button btnCloseBanans = (Button) rootView.findViewById(R.id.btnCloseBanans);		
				
		//***************************************** close dialog
		btnCloseBanans.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BanansDlg.this.getDialog().dismiss();				
			}
		});
		//***************************************** close dialog
				
		//*********************************************************************** init List View
		getDialog().setTitle(getString(R.string.BanansTitle));
		 // The lookup uses the fragment manager this dialog belongs to, while the new list is
		 // added through the child manager below.
		 ItemListFragment existingFrag = (ItemListFragment) getFragmentManager()
			.findFragmentById(R.id.fragment8Banansholder);
		 if (existingFrag == null) {
			ItemListFragment newFrag = new ItemListFragment();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
	         // replace drops any fragment already in the holder, and addToBackStack records the
	         // transaction on the child back stack.
	         transaction.replace(R.id.fragment8Banansholder, newFrag)
	        		 .addToBackStack(null)
	                 .commit();	
		}	
		//*********************************************************************** init List View

		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
}
