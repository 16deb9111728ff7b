/*
 * Supplies the three library tabs to a view pager: search, loans and bookings, in that order. Each
 * tab's fragment gets the context and its listener from the host. FragmentStatePagerAdapter calls
 * getItem only when a page needs a new fragment, and it may destroy pages that are off screen
 * while keeping their saved state.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.library.LibraryBooking;
import com.velsatro.vmobile.ui.fragment.library.LibraryBorrows;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearch;

public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    private LibrarySearch.LibrarySearchListener librarySearchListener;
    private LibraryBorrows.LibraryBorrowsListener libraryBorrowsListener;
    private LibraryBooking.LibraryBookingListener libraryBookingListener;

    public LibraryPagerAdapter(FragmentManager fm, Context context, LibrarySearch.LibrarySearchListener librarySearchListener, LibraryBorrows.LibraryBorrowsListener libraryBorrowsListener, LibraryBooking.LibraryBookingListener libraryBookingListener) {
        super(fm);

        this.context = context;

        this.librarySearchListener = librarySearchListener;
        this.libraryBorrowsListener = libraryBorrowsListener;
        this.libraryBookingListener = libraryBookingListener;
    }

    @Override
    public FragmentBase getItem(int position) {
        if (position==0){
            return LibrarySearch.newInstance(context, librarySearchListener);
        } else if (position == 1) {
            return LibraryBorrows.newInstance(context, libraryBorrowsListener);
        } else {
            return LibraryBooking.newInstance(context, libraryBookingListener);
        }
    }

    @Override
    public int getCount() {
        // This count must match the branches in getItem; a fourth page would also be a bookings
        // fragment.
        return 3;
    }

}
