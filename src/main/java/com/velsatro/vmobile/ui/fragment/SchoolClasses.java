/*
 * Lists the contexts of a ContextResponse and reports the tapped one to a listener. newInstance
 * stores the response as its toString form; onCreateView parses it back with createByJson and
 * binds its contexts to the adapter. A tap reads the item at that position and hands it, cast to
 * EducationalContext, to the listener.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolClassesAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.Observable;

public class SchoolClasses extends FragmentBase implements AdapterView.OnItemClickListener {
	
	public static final String PARAM_CONTEXT = "PARAM_CONTEXT";
	
	private ContextResponse contextResponse;
	
	private ContextResponse.EducationalContext educationalContext;
	
	private CustomListView listView;
	
	/**
	 * Set only by newInstance; onItemClick checks it for null before calling it.
	 */
	private OnSchoolClassesListener listener;
	
	public interface OnSchoolClassesListener{
		void onSelectClass(ContextResponse.EducationalContext context);
	}
	
	public static Fragment newInstance(Context c, ContextResponse contextResponse, OnSchoolClassesListener listener) {
	    final Bundle args = new Bundle();
	    args.putString(PARAM_CONTEXT, contextResponse.toString());
	    SchoolClasses f = (SchoolClasses) Fragment.instantiate(c, SchoolClasses.class.getName(), args);
	    f.listener = listener;
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_classes, container, false);
		
		// Parsed again from the arguments each time the view is created.
		contextResponse = ContextResponse.createByJson(getArguments().getString(PARAM_CONTEXT), ContextResponse.class);
		educationalContext = ((Home)getActivity()).getCurrentContext();
		
		SchoolClassesAdapter adapter = new SchoolClassesAdapter(getActivity(), contextResponse.getContexts());
		
		listView = (CustomListView)view.findViewById(R.id.school_classes_list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		listView.setExpanded(true);
		
		return view;
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter returning EducationalContext items for each position.
		ContextResponse.EducationalContext context = (ContextResponse.EducationalContext) parent.getItemAtPosition(position);
		
		if (listener != null)
			listener.onSelectClass(context);
	}
}
