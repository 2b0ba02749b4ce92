/*
 * Lists the sub-folders of one local directory for the download-folder picker, building a row map
 * for each folder and showing the rows with the upload picker's list adapter. A tap passes that
 * folder's full path to the host activity through mbtnListener, which onAttach takes from the
 * activity. The activity decides how to show the next level.
 */
package com.zalsatec.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsatec.controller.BaseFragment;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One level of the download-folder picker: lists only the sub-folders of "currentDirPath"; a tap
 * hands the folder's path to the activity, which opens the next level.
 */
public class DownloadPositionFragment extends BaseFragment {

    /**
     * The arguments carry num and the directory to list; use this method instead of the
     * constructor so onCreateView can read the path.
     */
    public static DownloadPositionFragment newInstance(int num, String currentDirPath) {
        DownloadPositionFragment fragment = new DownloadPositionFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("currentDirPath", currentDirPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chose_download_position_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.chose_position_listview);
        listView.setEmptyView(view.findViewById(R.id.current_folder_null));
        final List<Map<String, Object>> data = new ArrayList<>();
        // Without arguments the root directory is listed.
        String path = getArguments() != null ? getArguments().getString("currentDirPath") : "/";
        File[] files = new File(path).listFiles();
        if (files != null) {
            // Sorted by File's natural order, which compares paths, so within one directory the
            // rows come by name.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", f.getName());
                    map.put("path", f.getPath());
                    map.put("type", "folder");
                    map.put("modified", f.lastModified());
                    map.put("img", R.drawable.img_folder);
                    data.add(map);
                }
            }
        }
        // The upload picker's rows hide the check box and details for folders.
        listView.setAdapter(new UploadPositionFragment.ChoseListViewAdapter(context, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // data is the same list the adapter shows, so the position picks the tapped row's
                // map.
                mbtnListener.addFragmentToStack((String) data.get(position).get("path"));
            }
        });
        return view;
    }
}
