/*
 * Turns the stored models of one vendor into a searchable list, and turns a tapped model into a
 * saved television remote. onCreateView loads the vendor and initViews loads its models into
 * mModels, the full list that search filters and resetSearchResults restores. onItemClick reads
 * that model's codes and maps each code type to a grid cell. Known types get a fixed cell and
 * icon, and the rest are placed by getAttachedButton, which shares the attachedPos counter.
 * removeEmptyRows then closes row gaps before DeviceManager saves the device and the television
 * screen opens. sendMail builds a model request email with device and app details.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.ModelListAdapter;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.RequestModelDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CodeModel;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.ModelObject;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.models.VendorModel;
import com.zendavik.linuxcontrolcenterbase.utils.DBLocal;
import com.zendavik.linuxcontrolcenterbase.utils.DBLocalHelper;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public class ModelListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Vendor id read from the "VID" argument in onCreateView, so the fragment needs arguments with
   * that key. onItemClick reads it again to build the device name.
   */
  long mVendorId;
  String vendorName;
  /**
   * Adapter whose entries are swapped between mModels and filtered copies by search and
   * resetSearchResults.
   */
  ModelListAdapter mAdapter;
  /**
   * Full model list for the vendor and device type. Search never changes it, so it can always be
   * restored.
   */
  ArrayList<ModelObject> mModels;
  /**
   * Device type filter passed to the database query in initViews. It is fixed at 1 here.
   */
  int mDeviceTypeId = 1;
  /**
   * Count of buttons placed by getAttachedButton for the model being opened. onItemClick sets it
   * back to 0 first.
   */
  int attachedPos = 0;

  /**
   * Code type values compared against CodeModel.getCodeType() in onItemClick. Types with no branch
   * there get a text button from getAttachedButton.
   */
  public static final int TYPE_POWER = 1;
  public static final int TYPE_VOLUME_UP = 2;
  public static final int TYPE_VOLUME_DOWN = 3;
  public static final int TYPE_CHANNEL_UP = 4;
  public static final int TYPE_CHANNEL_DOWN = 5;
  public static final int TYPE_MENU = 6;
  public static final int TYPE_TTX = 7;
  public static final int TYPE_NUMBER_0 = 8;
  public static final int TYPE_NUMBER_1 = 9;
  public static final int TYPE_NUMBER_2 = 10;
  public static final int TYPE_NUMBER_3 = 11;
  public static final int TYPE_NUMBER_4 = 12;
  public static final int TYPE_NUMBER_5 = 13;
  public static final int TYPE_NUMBER_6 = 14;
  public static final int TYPE_NUMBER_7 = 15;
  public static final int TYPE_NUMBER_8 = 16;
  public static final int TYPE_NUMBER_9 = 17;
  public static final int TYPE_MUTE = 18;
  public static final int TYPE_SOURCE = 19;
  public static final int TYPE_GUIDE = 20;
  public static final int TYPE_UP = 21;
  public static final int TYPE_DOWN = 22;
  public static final int TYPE_LEFT = 23;
  public static final int TYPE_RIGHT = 24;
  public static final int TYPE_ENTER = 25;
  public static final int TYPE_INFO = 26;
  public static final int TYPE_EXIT = 27;
  public static final int TYPE_BRIGHTNESS_UP = 28;
  public static final int TYPE_BRIGHTNESS_DOWN = 29;
  public static final int TYPE_ZOOM_IN = 31;
  public static final int TYPE_ZOOM_OUT = 32;
  public static final int TYPE_AV = 39;
  public static final int TYPE_PICTURE = 40;
  public static final int TYPE_SOUND = 41;
  public static final int TYPE_FRONT = 42;
  public static final int TYPE_AV_MUTE = 43;
  public static final int TYPE_RGB = 45;
  public static final int TYPE_VIDEO = 63;
  public static final int TYPE_AUX = 63;
  public static final int TYPE_ANTENNA = 58;
  public static final int TYPE_PC = 61;
  public static final int TYPE_HDMI = 0x7B;
  public static final int TYPE_SLEEP = 50;
  public static final int TYPE_POWER_OFF = 51;
  public static final int TYPE_POWER_ON = 52;
  public static final int TYPE_16_9 = 0x44;
  public static final int TYPE_4_3 = 0x45;
  public static final int TYPE_TV = 0x4F;
  public static final int TYPE_DTV = 0x50;
  public static final int TYPE_USB = 0x4A;
  public static final int TYPE_14_9 = 0x4B;
  public static final int TYPE_DYNAMIC = 0x46;
  public static final int TYPE_MOVIE = 0x47;
  public static final int TYPE_STANDARD = 0x48;
  public static final int TYPE_PANORAMA = 0x4C;
  public static final int TYPE_GREEN = 0x53;
  public static final int TYPE_RED = 0x52;
  public static final int TYPE_BLUE = 0x54;
  public static final int TYPE_WHITE = 0x55;
  public static final int TYPE_ORANGE = 0x56;
  public static final int TYPE_MINT_GREEN = 0x57;
  public static final int TYPE_VGA = 0x6D;
  public static final int TYPE_SVIDEO = 0x7F;
  public static final int TYPE_DVI = 0x7F;
  public static final int TYPE_COMPONENT = 0x7B;


  /**
   * Static, so it can be called with any Activity. If the package lookup fails, the version in the
   * body stays an empty string instead of aborting the email.
   */
  public static void sendMail(Activity activity, String vendorName) {
    String version = "";
    try {
      PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      version = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // ACTION_SENDTO with a mailto Uri limits the handlers to email apps.
    Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "model-requests@mail.example", null));
    mIntent.putExtra(Intent.EXTRA_SUBJECT, "Home Remote Control Model Request");

    String model = android.os.Build.MODEL;
    String android_version = android.os.Build.VERSION.RELEASE;
    String mani = android.os.Build.MANUFACTURER;

    // The model line is left blank so the user can fill it in. Phone maker, model, Android release
    // and app version follow in parentheses.
    mIntent.putExtra(Intent.EXTRA_TEXT,
        "Company: " + vendorName + "\nModel: " + "\n\n\n(" + mani + " " + model + ", Android " + android_version + ", App " + version + ")");
    // Wrapping the intent in a chooser lets the user pick the email app each time.
    activity.startActivity(Intent.createChooser(mIntent, "Send email..."));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_modellist, container, false);
    // The vendor id must be read before the vendor lookup and before initViews, which both use it.
    mVendorId = getArguments().getLong("VID");

    DBLocal db = new DBLocal(new DBLocalHelper(getActivity()));
    VendorModel vendorModel = db.getVendorById(mVendorId);
    // vendorName has to be set before the title below is formatted with it.
    vendorName = vendorModel.getName();

    TrackerManager.trackScreen(getActivity(), "screen-modellist");

    ActionBarManager
        .setActionBarTitle(getActivity(), String.format(getString(R.string.select_vendor_model), vendorName));

    // The same DBLocal instance is passed on, so models are loaded without opening a second
    // helper.
    initViews(v, db);
    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call onCreateOptionsMenu is never called and the search item never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.vendor, menu);

    // Get the SearchView and set the searchable configuration
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

    MenuItem myActionMenuItem = menu.findItem(R.id.search);

    // The SearchView is only set up from API 11. On older versions the menu item is inflated but
    // no filtering is wired to it.
    if (Build.VERSION.SDK_INT >= 11) {
      SearchView searchView = (SearchView) myActionMenuItem.getActionView();

      searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

      SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
          // Returning false leaves submit to the SearchView's default handling with the searchable
          // info set above. Filtering already happens on each keystroke.
          return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
          // Filters live on every change. Clearing the text restores the full list instead of
          // matching everything through an empty substring.
          if (query.length() > 0) {
            search(query);
          } else {
            resetSearchResults();
          }
          return true;
        }

      };

      searchView.setOnQueryTextListener(queryTextListener);

      MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
          return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
          // Closing the search view restores the full list, so a filter typed before collapsing
          // does not stay applied.
          resetSearchResults();
          return true;
        }
      });
    }
  }

  private void resetSearchResults() {
    // Passes the master list back to the adapter, undoing any earlier filter.
    mAdapter.updateEntries(mModels);
  }

  /**
   * Case-insensitive substring match on model names that keeps the original order. For example,
   * "tv" matches "Smart TV 40". Only the adapter gets the new list, and mModels is left as it was.
   */
  private void search(String s) {
    ArrayList<ModelObject> filteredModels = new ArrayList<ModelObject>();
    for (ModelObject m : mModels) {
      if (m.getName().toLowerCase().contains(s.toLowerCase())) {
        filteredModels.add(m);
      }
    }
    mAdapter.updateEntries(filteredModels);
  }

  @Override
  public void onClick(View v) {
    // Only the request-model button is wired to this listener. Any other view id is ignored.
    if (v.getId() == R.id.btnModelListRequestModel) {
      RequestModelDialogFragment frag = RequestModelDialogFragment.newInstance();
      // Uses the child fragment manager, so the dialog belongs to this fragment. The tag is the
      // dialog's class name.
      frag.show(getChildFragmentManager(), frag.getClass().getCanonicalName());
    }
  }

  private void initViews(View v, DBLocal db) {
    // mModels must be filled before the menu's search listeners can run, since search iterates it.
    mModels = db.getModelsByVendorIdAndDeviceType(mVendorId, mDeviceTypeId);

    v.findViewById(R.id.btnModelListRequestModel).setOnClickListener(this);

    mAdapter = new ModelListAdapter(getActivity(), mModels);
    ListView list = (ListView) v.findViewById(R.id.lvModelList);
    list.setAdapter(mAdapter);
    list.setOnItemClickListener(this);
  }

  // Shifts buttons up until no row between the top and the lowest used row is empty
  private void removeEmptyRows(TelevisionModel device) {
    // If the device has no buttons, maxRowY stays 0, the gap loop never runs and nothing changes.
    int maxRowY = 0;
    // A row is empty when its number is missing here.
    ArrayList<Integer> usedRowY = new ArrayList<Integer>();
    for (CommandButtonModel cbm : device.getButtons()) {
      int posy = cbm.getPosy();
      usedRowY.add(posy);
      if (posy > maxRowY) {
        maxRowY = posy;
      }
    }
    // Finds the lowest missing posy below the maximum. Example: posy values {0, 1, 3} give max 3.
    // y = 2 is missing, so the button at 3 moves to 2, and the next call finds {0, 1, 2} with no
    // gap.
    for (int y = 0; y < maxRowY; y++) {
      if (!usedRowY.contains(y)) {
        for (CommandButtonModel cbm : device.getButtons()) {
          int posy = cbm.getPosy();
          if (posy > y) {
            cbm.setPosy(posy - 1);
          }
        }
        // After one shift the maximum is one lower, so the recursion ends once every gap is
        // closed. The loop is left at once because usedRowY is now stale.
        removeEmptyRows(device);
        break;
      }
    }
  }

  // Places extra buttons three per row, starting below the number pad
  private CommandButtonModel getAttachedButton(int drawable, String data, String name) {
    // Each attached button takes the next free cell. Counter 0 gives (0, 8) and counter 4 gives
    // (1, 9), in the same (column, row) order as the fixed cells in onItemClick, which resets the
    // counter for each model.
    int posX = (attachedPos / 3) + 8;
    // posX ends up holding the row and posY the column. They are passed in that order to the
    // constructor, matching the fixed cells.
    int posY = attachedPos % 3;
    attachedPos += 1;
    Bitmap bmp;
    // A drawable of -1 means the code type had no icon. The code's name is drawn as white text on
    // the transparent icon instead.
    if (drawable == -1) {
      bmp = drawTextToBitmap(getActivity(), R.drawable.icon_transparent, name);
    } else {
      bmp = BitmapFactory.decodeResource(getContext().getResources(), drawable);
    }

    // No second bitmap is given, unlike the nav buttons in onItemClick. The icon is stored as a
    // Base64 string.
    return new CommandButtonModel(posY, posX, Utils.getBase64String(bmp), null, data, name);
  }

  /**
   * Returns a mutable copy of the resource bitmap with gText drawn centred on it. The resource
   * itself is not drawn on.
   */
  public Bitmap drawTextToBitmap(Context gContext, int gResId, String gText) {
    Resources resources = gContext.getResources();
    float scale = resources.getDisplayMetrics().density;
    Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

    android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
    // set default bitmap config if none
    if (bitmapConfig == null) {
      bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
    }
    // resource bitmaps are imutable,
    // so we need to convert it to mutable one
    bitmap = bitmap.copy(bitmapConfig, true);

    Canvas canvas = new Canvas(bitmap);
    // new antialised Paint
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // text color
    paint.setColor(Color.WHITE);
    // text size in dp, smaller for longer texts
    int fontSize = 14;
    // Length bands: 11 or more characters give 8, 9 to 10 give 10, 7 to 8 give 12, and 6 or fewer
    // keep 14. For example, "SETTINGS" has 8 characters, so it gets 12.
    if (gText.length() > 10) {
      fontSize = 8;
    } else if (gText.length() > 8) {
      fontSize = 10;
    } else if (gText.length() > 6) {
      fontSize = 12;
    }
    // Converts dp to pixels with the screen density. At density 2.0, size 12 becomes 24 px.
    paint.setTextSize((int) (fontSize * scale));
    Rect bounds = new Rect();
    // measure the text to center it on the bitmap
    paint.getTextBounds(gText, 0, gText.length(), bounds);

    // Horizontal centre: a 96 px wide bitmap with 40 px wide text gives x = 28.
    int x = (bitmap.getWidth() - bounds.width()) / 2;
    // drawText takes the baseline. Adding the text height moves the baseline down, so the glyphs
    // sit roughly in the vertical middle. A 96 px bitmap with 16 px tall text gives y = 56.
    int y = (bitmap.getHeight() + bounds.height()) / 2;

    canvas.drawText(gText, x, y, paint);

    return bitmap;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The model id is taken from the row view's tag under R.id.ID, not from the position or id
    // arguments.
    long modelId = (Long) view.getTag(R.id.ID);
    // Reset so each opened model starts its extra buttons at cell (0, 8) and not after the
    // previous model's.
    attachedPos = 0;

    DBLocal db = new DBLocal(new DBLocalHelper(getActivity()));
    ArrayList<CodeModel> mCodes = db.getCodesByModelId(modelId);
    ArrayList<CommandButtonModel> buttons = new ArrayList<CommandButtonModel>();
    for (CodeModel model : mCodes) {
      int codeType = model.getCodeType();
      String code = model.getData();
      String name = model.getName();
      // Default second bitmap from a fixed colour. Number, volume and channel branches clear it,
      // while the arrow and enter branches keep it.
      String bigPiece = Utils.getBase64String(Utils.getBitmapByColor("#ab64c9"));

      // The fixed cells are (column, row). Power is at (2, 0). Volume, arrows, enter and channel
      // fill rows 1 to 3. Digits 1 to 9 fill rows 4 to 6, and 0 sits at (1, 7).
      if (codeType == TYPE_NUMBER_0) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(1, 7, Utils.getBase64String(getContext(), R.drawable.iconcollection_0), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_1) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(0, 4, Utils.getBase64String(getContext(), R.drawable.iconcollection_1), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_2) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(1, 4, Utils.getBase64String(getContext(), R.drawable.iconcollection_2), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_3) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(2, 4, Utils.getBase64String(getContext(), R.drawable.iconcollection_3), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_4) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(0, 5, Utils.getBase64String(getContext(), R.drawable.iconcollection_4), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_5) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(1, 5, Utils.getBase64String(getContext(), R.drawable.iconcollection_5), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_6) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(2, 5, Utils.getBase64String(getContext(), R.drawable.iconcollection_6), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_7) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(0, 6, Utils.getBase64String(getContext(), R.drawable.iconcollection_7), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_8) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(1, 6, Utils.getBase64String(getContext(), R.drawable.iconcollection_8), bigPiece,
                code, name));
      } else if (codeType == TYPE_NUMBER_9) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(2, 6, Utils.getBase64String(getContext(), R.drawable.iconcollection_9), bigPiece,
                code, name));
      } else if (codeType == TYPE_VOLUME_UP) {
        bigPiece = null;
        buttons.add(new CommandButtonModel(0, 1, Utils.getBase64String(getContext(), R.drawable.iconcollection_volume_up),
            bigPiece, code, name));
      } else if (codeType == TYPE_VOLUME_DOWN) {
        bigPiece = null;
        buttons.add(
            new CommandButtonModel(0, 3, Utils.getBase64String(getContext(), R.drawable.iconcollection_volume_down),
                bigPiece, code, name));
      } else if (codeType == TYPE_CHANNEL_UP) {
        bigPiece = null;
        buttons
            .add(new CommandButtonModel(2, 1, Utils.getBase64String(getContext(), R.drawable.iconcollection_plus_circle),
                bigPiece, code, name));
      } else if (codeType == TYPE_CHANNEL_DOWN) {
        bigPiece = null;
        buttons
            .add(new CommandButtonModel(2, 3, Utils.getBase64String(getContext(), R.drawable.iconcollection_minus_circle),
                bigPiece, code, name));
      } else if (codeType == TYPE_UP) {
        buttons.add(new CommandButtonModel(1, 1, Utils.getBase64String(getContext(), R.drawable.iconcollection_chevron_up),
            bigPiece, code, name));
      } else if (codeType == TYPE_RIGHT) {
        buttons
            .add(new CommandButtonModel(2, 2, Utils.getBase64String(getContext(), R.drawable.iconcollection_chevron_right),
                bigPiece, code, name));
      } else if (codeType == TYPE_DOWN) {
        buttons.add(new CommandButtonModel(1, 3, Utils.getBase64String(getContext(), R.drawable.iconcollection_chevron_down),
            bigPiece, code, name));
      } else if (codeType == TYPE_LEFT) {
        buttons.add(new CommandButtonModel(0, 2, Utils.getBase64String(getContext(), R.drawable.iconcollection_chevron_left),
            bigPiece, code, name));
      } else if (codeType == TYPE_ENTER) {
        buttons.add(new CommandButtonModel(1, 2, Utils.getBase64String(getContext(), R.drawable.iconcollection_square_o),
            bigPiece, code, name));
      } else if (codeType == TYPE_POWER) {
        // Power passes null as the second bitmap directly, so the shared default is not used here.
        buttons.add(
            new CommandButtonModel(2, 0, Utils.getBase64String(getContext(), R.drawable.iconcollection_power_off), null,
                code, name));
      } else if (codeType == TYPE_MUTE) {
        // The branches from mute to white use named icons in the running attached cells. Their
        // order in the code list decides their order in the grid.
        buttons.add(getAttachedButton(R.drawable.iconcollection_volume_off, code, name));
      } else if (codeType == TYPE_EXIT) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_times_circle_o, code, name));
      } else if (codeType == TYPE_ZOOM_OUT) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_search_minus, code, name));
      } else if (codeType == TYPE_ZOOM_IN) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_search_plus, code, name));
      } else if (codeType == TYPE_PICTURE) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_picture_o, code, name));
      } else if (codeType == TYPE_GREEN) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_green, code, name));
      } else if (codeType == TYPE_BLUE) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_blue, code, name));
      } else if (codeType == TYPE_ORANGE) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_orange, code, name));
      } else if (codeType == TYPE_RED) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_red, code, name));
      } else if (codeType == TYPE_MINT_GREEN) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_mint_green, code, name));
      } else if (codeType == TYPE_WHITE) {
        buttons.add(getAttachedButton(R.drawable.iconcollection_square_o_white, code, name));
      } else {
        // Any other code type, including named constants with no branch here, becomes a text
        // button labelled with the code's name.
        buttons.add(getAttachedButton(-1, code, name));
      }
    }
    // A model with no codes saves nothing and stays on the list.
    if (buttons.size() > 0) {
      String modelName = db.getModelNameById(modelId);
      VendorModel vendor = db.getVendorById(mVendorId);
      TelevisionModel device = new TelevisionModel();
      // The device name joins the vendor name and the model name with a space.
      device.setName(vendor.getName() + " " + modelName);
      device.setButtons(buttons);
      // Gaps appear when a model lacks a group of codes. For example, power plus digits only gives
      // posy {0, 4, 5, 6, 7}, and repeated shifts turn it into {0, 1, 2, 3, 4}.
      removeEmptyRows(device);

      // The device is saved and its id stored before the television fragment starts, which happens
      // in that order here.
      DeviceManager.saveTelevisionDevice(getActivity(), device);
      DeviceManager.saveTelevisionDeviceId(getActivity(), device.getId());
      FragmentManagerPro.startTelevisionFragment(getActivity());
    }
  }
}
