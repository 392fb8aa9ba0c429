/*
 * Captures a remote device's screen over and over and shows it in a zoomable image view. onResume
 * looks up the spy entry chosen by the host ScreenActivity's id, then startScreenCapture runs the
 * spy's shell command, waits the spy's download delay and loads the resulting file with
 * AsyncSHHFile. Each finished load starts the next capture, so the loop runs until the fragment
 * has no activity. Both tasks of every round are added to asyncTasks.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.ScreenActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.AsyncSHHFile;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnFinishListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Spy;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ScreenspyFragment extends SuperFragment {
    ImageViewTouch iv;
    Spy spy;
    ProgressBar pbLoading;

    int spyId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screenspy, container, false);
        iv = view.findViewById(R.id.fragment_spyscreen_iv_screen);
        pbLoading = view.findViewById(R.id.fragment_spyscreen_pb_loading);
        // The host activity must be a ScreenActivity; its id picks the spy entry.
        spyId = ((ScreenActivity) getActivity()).id;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        // spyId is used as an index into the current device's spy list.
        spy = device.getSpies().get(spyId);

        startScreenCapture(spyId);

    }

    private void startScreenCapture(final int id) {
        // The name embeds the spy id and extension, e.g. id 2 and extension png give
        // "screen-2.png"; the same name is put into the command and given to the loader, so both
        // refer to one file.
        final String fileName = "screen-" + id + "." + spy.getFileExtension();
        final long captureStart = System.currentTimeMillis();

        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());


        String command = spy.getCommand();
        command = command.replace("[fileName]", fileName);

        SendAdvancedShellAsyncTask asyncTask = new SendAdvancedShellAsyncTask(getActivity(), device.getId(), new OnFinishListener() {
            @Override
            public void onFinishCommand() {
                Handler handler = new Handler();
                // Loading starts only after the spy's download delay, in milliseconds, has passed
                // since the command finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The activity check ends the loop if the fragment was detached during the
                        // delay.
                        if (getActivity() != null) {
                            AsyncSHHFile asyncSHHFile = new AsyncSHHFile(getContext(), fileName, spy, id, captureStart, new AsyncSHHFile.OnFinishLoadingSSHImage() {
                                @Override
                                public void onFinished() {
                                    if (getActivity() != null)
                                        startScreenCapture(id);
                                }

                                @Override
                                public void onBitmap(Bitmap bitmap) {
                                    // Reusing the current display matrix keeps zoom and pan across
                                    // frames; the spinner is hidden once the first bitmap arrives.
                                    Matrix currentMatrix = iv.getDisplayMatrix();
                                    iv.setImageBitmap(bitmap, currentMatrix, -1, -1);
                                    pbLoading.setVisibility(View.GONE);
                                    iv.setVisibility(View.VISIBLE);
                                }
                            });
                            asyncTasks.add(asyncSHHFile);
                            asyncSHHFile.execute();
                        }
                    }
                }, spy.getDownloadDelay());
            }
        });
        asyncTasks.add(asyncTask);
        asyncTask.execute(command);
    }


}
