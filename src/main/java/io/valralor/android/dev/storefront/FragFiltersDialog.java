/*
 * Dialog that builds one captioned spinner for each "list" filter held by the ActMain host, then
 * turns the choices into a JSON filter list on OK. Each spinner's id is the index of its filter in
 * activity.filters, and its first entry means all. closeDialog maps the other selections back to
 * filter values, writes the JSON to activity.filterJSON and reports RESULT_OK to the target
 * fragment. The host must be ActMain, and a target fragment must be set before OK is pressed.
 */
package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.models.reader.EntityIssueFilterSend;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

public class FragFiltersDialog extends AppCompatDialogFragment {
    private static final String TAG = "FragFiltersDialog";
    
    List<Spinner> spinners = new ArrayList<>();

    public static FragFiltersDialog newInstance() {
        return(new FragFiltersDialog());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.storefront_filters, container, false);

        getDialog().setTitle(getString(R.string.filters));

        Button buttonOK = result.findViewById(R.id.button_filter_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Spinners are created before the view is returned, and closeDialog reads them from the
        // spinners list.
        this.loadFilters(result);

        return result;
    }

    private void closeDialog() {
        ActMain activity = (ActMain) getActivity();

        List<EntityIssueFilterSend> sendFilter = new ArrayList<>();

        for (int i=0;i<spinners.size();i++) {
            // For an ArrayAdapter the selected item id equals the selected position, so 0 is the
            // leading all entry.
            long pos = spinners.get(i).getSelectedItemId();

            // The id is the filter's index in activity.filters, set in loadFilters; list order
            // alone would not match once non-list filters are skipped.
            int id = spinners.get(i).getId();
            if(pos!=0) {
                EntityIssueFilterSend filter = new EntityIssueFilterSend();
                filter.ident = activity.filters[id].ident;
                // Example: with values [x, y] the spinner shows all, x, y; choosing y gives pos 2
                // and the id of valueArray[1], turned into a string.
                filter.value = ""+activity.filters[id].valueArray[(int)pos-1].id;

                sendFilter.add(filter);
            }
        }

        // When every spinner is on all, the list is empty and Gson writes "[]".
        activity.filterJSON = new Gson().toJson(sendFilter);

        // Passes the activity's own intent as the result data; the chosen filters travel through
        // activity.filterJSON instead.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent() );

        dismiss();
    }

    public class JsonFilters {
        public String[] message;
    }

    private void loadFilters(View result) {
        ActMain activity = (ActMain) getActivity();

        LinearLayout holder = result.findViewById(R.id.filter_holder);

        for(int a=0;a<activity.filters.length;a++) {
            // Filters of any other type get no spinner and never appear in the result.
            if(activity.filters[a].type.equals("list")) {
                List<String> data = new ArrayList<>();
                data.add(getString(R.string.filters_all));

                for(int k=0;k<activity.filters[a].valueArray.length;k++) {
                    data.add(activity.filters[a].valueArray[k].name);
                }

                // Caption and spinner are added one after the other to filter_holder, both with
                // MATCH_PARENT params.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                TextView h1 = new TextView(getActivity());
                h1.setText(activity.filters[a].caption);
                holder.addView(h1, params);

                Spinner s = new Spinner(getActivity());
                s.setId(a);
                holder.addView(s, params);

                spinners.add(s);

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, data);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(spinnerAdapter);
            }
        }
    }
}
