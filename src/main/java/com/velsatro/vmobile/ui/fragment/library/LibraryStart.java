/*
 * Library start screen with three pages in a ViewPager, reached only through three radio buttons.
 * The pager adapter is built with one listener per page, and each one only forwards to
 * LibraryStartListener. Search results go to displaySearchResults, and borrow and booking title
 * lists go to displayBorrowItemDetail and displayBookingItemDetail. listener is set only by
 * newInstance and must be non-null before any page callback fires.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.adapter.library.LibraryPagerAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Observable;

public class LibraryStart extends FragmentBase {

    public interface LibraryStartListener {

        void displaySearchResults(LibrarySearchResponse librarySearchResponse);

        void displayBorrowItemDetail(List<TitleDetails> titleDetailsList);

        void displayBookingItemDetail(List<TitleDetails> titleDetailsList);
    }

    private ContextResponse.EducationalContext educationalContext;
    private ViewPager viewPager;
    private RadioButton buttonSearch;
    private RadioButton buttonBorrows;
    private RadioButton buttonBooking;

    /**
     * Host callback; every page callback in onCreateView calls it without a null check.
     */
    public LibraryStartListener listener;

    /**
     * Returns the base Fragment type; the arguments Bundle stays empty and the listener is held
     * only in the field.
     */
    public static Fragment newInstance(Context context, LibraryStartListener listener) {

        Bundle args = new Bundle();

        LibraryStart fragment = (LibraryStart) Fragment.instantiate(context, LibraryStart.class.getName(), args);
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.library_start, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_library_options_content);
        // A limit of 3 keeps up to three pages alive on each side, so with three pages none is
        // torn down when the user switches.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager makes the pages nested fragments owned by this one, so they
        // live and die with it.
        LibraryPagerAdapter adapter = new LibraryPagerAdapter(getChildFragmentManager(), getContext(), new LibrarySearch.LibrarySearchListener() {
            @Override
            public void onSeeResultsClick(LibrarySearchResponse librarySearchResponse) {
                listener.displaySearchResults(librarySearchResponse);
            }
        }, new LibraryBorrows.LibraryBorrowsListener() {
            @Override
            public void onSeeItemClick(List<TitleDetails> titleDetailsList) {
                listener.displayBorrowItemDetail(titleDetailsList);
            }
        }, new LibraryBooking.LibraryBookingListener() {
            @Override
            public void onSeeItemClick(List<TitleDetails> titleDetailsList) {
                listener.displayBookingItemDetail(titleDetailsList);
            }
        });
        viewPager.setAdapter(adapter);
        // Swallow touches so pages only change through the radio buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so swipes never reach the pager.
                return true;
            }
        });

        buttonSearch = (RadioButton) view.findViewById(R.id.buttonSearch);
        buttonBorrows = (RadioButton) view.findViewById(R.id.buttonBorrow);
        buttonBooking = (RadioButton) view.findViewById(R.id.buttonBooking);

        // The pager starts on page 0, so the search button is checked to match it.
        buttonSearch.setChecked(true);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true animates the move; pages 0, 1 and 2 are tied to search, borrows and
                // bookings by these three buttons.
                viewPager.setCurrentItem(0, true);

            }
        });
        buttonBorrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is the page reached from the borrows button.
                viewPager.setCurrentItem(1, true);
            }
        });
        buttonBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last page, reached from the booking button.
                viewPager.setCurrentItem(2, true);
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
