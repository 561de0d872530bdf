/*
 * Lists the user's placed orders page by page, filtered by a picked date and by the "type"
 * argument. getSearchValues starts a search at page 1 and builds a new OrderListAdapter over the
 * returned list. When the adapter's load-more listener fires, it appends a null loading row and
 * calls getMoreOrders for the next page, which adds the rows into that same list. responseVal,
 * adapter and currentPage are shared by both methods, and each new search replaces all three.
 * Picking a date in the dialog reruns the search from page 1.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.Activity.MainActivity;
import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.Interface.OnLoadMoreListener;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.Adapter.OrderListAdapter;
import com.weldelin.keralaconnect.grocery.pojo.UserOrderdItems;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rvOrders;
    private OrderListAdapter adapter;
    private ProgressBar pgProgress;
    private APIinterface apiClient;
    private LinearLayout llDate;
    private TextView tvDate;
    private PreferenceRequestHelper prefsObj;
    private int mYear, mMonth, mDay;
    /**
     * Sent as the last query parameter of every page request; stays empty when the fragment has no
     * arguments.
     */
    private String type="";
    /**
     * Read from the "userid" preference in Initialize_Components; an empty string when none is
     * stored.
     */
    private String userId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemview = inflater.inflate(R.layout.fragment_order_grocery, null);
        ((MainActivity)getActivity()).setTabVisibleHide(true);
        if (getArguments() != null) {
            type= getArguments().getString("type");
        }
        // Must run before getSearchValues below, which uses pgProgress, apiClient and userId set
        // here; dateSetListener only has to exist before the first tap on llDate.
        Initialize_Components(itemview);
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // unchanged; picking the third month gives 2 here.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        getSearchValues();
        return itemview;
    }

    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Holds the chosen day and starts at the current date, so the dialog opens there until a pick
     * is made.
     */
    Calendar myCalendar = Calendar.getInstance();

    private void updateLabel() {
        String myFormat = "EEE, MMM d, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // The server gets year-month-day, so day 5 of month index 2 ends in "-03-05"; until a date
        // is picked selecteddate stays empty and the first load carries an empty date.
        SimpleDateFormat realdate = new SimpleDateFormat("yyy-MM-dd", Locale.US);
        selecteddate=realdate.format(myCalendar.getTime());
        tvDate.setText(sdf.format(myCalendar.getTime()));
        // A new date restarts paging at page 1 instead of filtering rows already loaded.
        getSearchValues();
    }
    private void Initialize_Components(View itemview) {
        rvOrders = itemview.findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
        llDate=itemview.findViewById(R.id.llDate);
        tvDate=itemview.findViewById(R.id.tvDate);
        llDate.setOnClickListener(this);
        apiClient = ApiClient.getClient().create(APIinterface.class);
        pgProgress = itemview.findViewById(R.id.pgProgress);
        prefsObj = new PreferenceRequestHelper(getActivity());
        userId = prefsObj.getStringValue("userid", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llDate: {
                // The dialog opens at myCalendar's day, and dateSetListener writes the pick back
                // there, so reopening shows the last choice.
                DatePickerDialog d = new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        }
    }

    /**
     * The list the current adapter was built on; loading rows and later pages are added to and
     * removed from this same list.
     */
    private UserOrderdItems responseVal;
    /**
     * The last page requested: reset to 1 by each search, raised on each load-more, lowered by one
     * when a page load fails.
     */
    private int currentPage;
    private String selecteddate="";
    private void getSearchValues() {
        // Clearing the adapter at once also makes any getMoreOrders reply from the previous search
        // fail its adapter check and be dropped.
        if (rvOrders != null)
            rvOrders.setAdapter(null);
        currentPage = 1;
        pgProgress.setVisibility(View.VISIBLE);
        // Pages hold 10 rows; page number and size are sent as strings.
        Call<UserOrderdItems> call = apiClient.viewPlacedOrders(userId, "" +currentPage, "10",selecteddate,type);

        call.enqueue(new Callback<UserOrderdItems>() {
            @Override
            public void onResponse(Call<UserOrderdItems> call, Response<UserOrderdItems> response) {
                // Hidden on every reply; an unsuccessful HTTP code shows nothing else and leaves
                // the list empty.
                pgProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        // If the fragment is detached by the time the reply arrives, nothing is
                        // shown and no adapter is set.
                        if (getActivity() != null) {
                            responseVal = response.body();
                            adapter = new OrderListAdapter(getActivity(),rvOrders,getFragmentManager(), response.body().getData(),type);
                            rvOrders.setAdapter(adapter);
                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // The first trigger adds one null entry as the loading row; if
                                    // one is already there, only the page is advanced and
                                    // requested, so the list holds at most one placeholder from
                                    // here.
                                    if (!responseVal.getData().contains(null)) {
                                        responseVal.getData().add(null);
                                        // The notify is posted to a later main-thread turn rather
                                        // than run inside the load-more callback, which is reached
                                        // while the list is scrolling.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                        // After the first page this moves currentPage from 1 to 2
                                        // and requests page 2.
                                        currentPage = currentPage + 1;
                                        getMoreOrders(currentPage);
                                    }else {
                                        currentPage = currentPage + 1;
                                        getMoreOrders(currentPage);
                                    }
                                }
                            });
                        }
                    } else {
                        // Status false shows the server's message; the list stays empty because
                        // the adapter was cleared at the start.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserOrderdItems> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getMoreOrders(int page) {
        // A reply for a filter that a new one has replaced is dropped.
        final OrderListAdapter searchAdapter = adapter;
        // Uses the current selecteddate and type, the same filter as the search that built
        // searchAdapter.
        Call<UserOrderdItems> call = apiClient.viewPlacedOrders(userId, "" +page, "10",selecteddate,type);

        call.enqueue(new Callback<UserOrderdItems>() {
            @Override
            public void onResponse(Call<UserOrderdItems> call, Response<UserOrderdItems> response) {
                if (rvOrders.getAdapter() != searchAdapter) {
                    return;
                }
                // drop the loading placeholder rows
                while (responseVal.getData().contains(null)) {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }


                // The placeholder goes even when the reply is unsuccessful or has status false;
                // then no rows are added and setLoaded is not called.
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        // The new page is appended to the list the adapter was built on, so
                        // earlier pages stay shown.
                        responseVal.getData().addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                        // Lets the adapter fire load-more again on a later scroll.
                        adapter.setLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserOrderdItems> call, Throwable t) {
                if (rvOrders.getAdapter() != searchAdapter) {
                    return;
                }
                // The loading row goes, and a later scroll asks for the same page again. The list
                // is marked loaded after the relayout that removes the row, so that this relayout
                // does not ask again at once.
                while (responseVal.getData().contains(null)) {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }
                // A failed page 3 sets currentPage to 2, so the next load-more adds one and asks
                // for page 3 again.
                currentPage = page - 1;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLoaded();
                    }
                });
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
