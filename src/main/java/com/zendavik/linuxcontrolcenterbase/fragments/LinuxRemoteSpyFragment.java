/*
 * Shows live screenshots from each spy capture configured on the selected device, laid out in a
 * grid. onCreateView builds an image cell and a spinner cell for each spy, then starts a separate
 * capture loop for each one. Each round runs the spy's shell command to write a file on the
 * device, waits the spy's download delay, fetches the file with AsyncSHHFile and shows the bitmap
 * in the cell with the same index, then starts again. A loop stops once the fragment is detached
 * or not visible. Tapping an image opens ScreenActivity for that spy's index.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.ScreenActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.AsyncSHHFile;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnFinishListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Spy;

import java.util.ArrayList;

public class LinuxRemoteSpyFragment extends SuperFragment {

    /**
     * Parallel lists indexed by spy position: element i belongs to device.getSpies().get(i).
     */
    ArrayList<ImageView> ivDesktops = new ArrayList<>();
    ArrayList<LinearLayout> loadingCells = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_desktop, container, false);
        // Must run before the captures start, because onBitmap reads ivDesktops and loadingCells by
        // index.
        initLayout(view);

        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        for (int i = 0; i < device.getSpies().size(); i++) {
            Spy spy = device.getSpies().get(i);
            startScreenCapture(spy, i);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerManager.trackScreen(getActivity(),"screen-kodi-remotecontrol");
    }

    private void initLayout(LinearLayout view) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // A recreated view starts with new cells only.
        ivDesktops.clear();
        loadingCells.clear();

        int count = 0;
        // Cells go into vertical strips placed side by side. There are at most ceil(sqrt(n))
        // strips, and each takes up to ceil(sqrt(n)) cells before the next strip starts. Example:
        // 5 spies give gridSide of about 2.24, so one strip of 3 cells and one of 2.
        double gridSide = Math.sqrt(device.getSpies().size());
        for (int row = 0; row < gridSide && count < device.getSpies().size(); row++) {
            LinearLayout ll = new LinearLayout(getActivity());
            // Zero width with weight 1 splits the fragment's width equally between the strips.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.VERTICAL);
            for (int column = 0; column < gridSide && count < device.getSpies().size(); count++, column++) {
                // Zero height with weight 1 shares out the strip's height. The image and its
                // spinner use this one params object, and the code keeps only one of the two
                // visible.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);

                ProgressBar pb = new ProgressBar(getActivity());
                LinearLayout llContainer = new LinearLayout(getActivity());
                llContainer.setGravity(Gravity.CENTER);
                llContainer.setLayoutParams(layoutParams);
                llContainer.addView(pb);
                loadingCells.add(llContainer);

                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(layoutParams);
                iv.setPadding(10, 10, 10, 10);
                // Hidden until onBitmap delivers the first image; until then the spinner holds the
                // slot.
                iv.setVisibility(View.GONE);
                ivDesktops.add(iv);

                ll.addView(iv);
                ll.addView(llContainer);

                // Copies the loop counter so each listener keeps its own spy index.
                final int finalCount = count;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFullscreenActivity(finalCount);
                    }
                });
            }
            view.addView(ll);

        }
    }

    private void startScreenCapture(final Spy screen, final int index) {

        // Example: index 2 with extension "png" gives "screen-2.png", so each spy writes and reads
        // a file of its own.
        final String fileName = "screen-" + index + "." + screen.getFileExtension();

        // Start time of this round, passed to AsyncSHHFile together with the file name and index.
        final long captureStart = System.currentTimeMillis();
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        String command = screen.getCommand().replace("[fileName]", fileName);
        SendAdvancedShellAsyncTask asyncTask = new SendAdvancedShellAsyncTask(getActivity(), device.getId(), new OnFinishListener() {
            @Override
            public void onFinishCommand() {
                // The download waits the spy's download delay after the command finishes. It is
                // skipped if the fragment has lost its activity in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            AsyncSHHFile asyncSHHFile = new AsyncSHHFile(getContext(), fileName, screen, index, captureStart, new AsyncSHHFile.OnFinishLoadingSSHImage() {
                                @Override
                                public void onFinished() {
                                    // Starts the next round only while the fragment is attached
                                    // and visible; otherwise this spy's loop ends here.
                                    if (getActivity() != null && isVisible()) {
                                        startScreenCapture(screen, index);
                                    }
                                }

                                @Override
                                public void onBitmap(Bitmap bitmap) {
                                    // Depends on initLayout having already made a cell for this
                                    // index.
                                    ImageView iv = ivDesktops.get(index);
                                    iv.setImageBitmap(bitmap);
                                    iv.setVisibility(View.VISIBLE);
                                    loadingCells.get(index).setVisibility(View.GONE);
                                }
                            });
                            // Both the download task and the shell task go into the inherited
                            // asyncTasks list.
                            asyncTasks.add(asyncSHHFile);
                            asyncSHHFile.execute();
                        }
                    }
                }, screen.getDownloadDelay());
            }
        });
        asyncTasks.add(asyncTask);
        asyncTask.execute(command);
    }

    private void startFullscreenActivity(int id) {
        Intent intent = new Intent(getContext(), ScreenActivity.class);
        // The extra holds the spy's position in the device's spy list.
        intent.putExtra("EXTRA_ID", id);
        startActivity(intent);
    }
}
