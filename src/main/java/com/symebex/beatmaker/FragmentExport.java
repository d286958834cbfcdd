/*
 * Shows an intro text and two stacked buttons, one to download another app (package
 * Globals.PACKAGE_NAME_MMS) and one to export grooves to it. Only the button that fits the current
 * state is enabled: Export when that app is installed, Download when it is not. onCreateView
 * stores the fragment, context and views in static fields, checks for the package and calls
 * getSizes; loadUI then sizes the text, fills the intro and builds the buttons. Export saves the
 * beats found in songs, then opens the app's ActivityImportBars with an explicit intent naming the
 * directory, folder and file to read. If the launch fails, an acknowledgement dialog is shown
 * instead.
 */
package com.symebex.beatmaker;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.WidthSolver;
import com.symebex.utils.Align;
import com.symebex.utils.Funcs;

public class FragmentExport extends FragmentBase implements ButtonGroupClient
{

    private static final int ID_GROUP = 1000;

    /**
     * Fractional paddings; indexes 0 and 2 feed the width solver and indexes 1 and 3 the height
     * solver, so they act as horizontal and vertical padding.
     */
    private static final float[] PADDING = {0.2f, 0.35f, 0.2f, 0.35f};
    private static float SCALE = 1.1f;

    public static Fragment thisFrag;

    private static LinearLayout top;
    private static TextView tv;
    private static RelativeLayout container;

    private static ButtonGroup group;

    private static int padding;

    private static final int ID_DOWNLOAD = 0;
    private static final int ID_EXPORT = 1;

    private static final String IMPORTER_PACKAGE = Globals.PACKAGE_NAME_MMS;
    /**
     * Fully qualified activity name built from the package, as setClassName needs it.
     */
    private static final String IMPORTER_ACTIVITY = IMPORTER_PACKAGE + ".ActivityImportBars";

    private static Context ctx;

    private static boolean mmsInstalled;

    /**********************************/
    /*           Measurement          */
    /**********************************/

    private static int tspx;

    private static void measure() {
        // Text size in pixels, scaled up by SCALE (1.1) from the base size Equalizer provides.
        tspx = (int)Equalizer.tspx(SCALE);
    }

    /**********************************/
    /*         Layout creation        */
    /**********************************/

    private static void makeIntro() {

        // Padding of 5% of each screen dimension, e.g. a 1080 x 1920 screen gives 54 px left and
        // right and 96 px top and bottom.
        int x = (int) (0.05 * Equalizer.screenWidthPx);
        int y = (int) (0.05 * Equalizer.screenHeightPx);

        tv.setPadding(x, y, x, y);

        String str = "The grooves that you created in this app can be used to compose whole songs with the help of another app, Music Maker Studio." +
                "You just need to download the app and press Export. Music Maker Studio includes a lot of tools for songwriting. Try it out now!";

        tv.setText(str);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tspx);
        tv.setTextColor(Globals.WHITE);
    }

    private static void makeBtns() {
        String [] txt = new String[]{"Download Music Maker Studio", "Export to Music Maker Studio"};

        // Button width is solved from the first label's text at tspx, with 0.50f and 0.70f as the
        // bounds passed in; the height is solved the same way with 0.15f and 0.30f.
        int w = WidthSolver.solve_by_tspx_bound_by_pc(
                txt[0], tspx, 0.50f, 0.70f, PADDING[0], PADDING[2], ctx);
        int h = HeightSolver.solve_by_tspx_bound_by_pc(
                tspx, 0.15f, 0.30f, PADDING[1], PADDING[3], ctx);

        Dim Dim_width = new Dim(Dim.Type.PX, w);
        Dim Dim_height = new Dim(Dim.Type.PX, h);
        // Gap between the two buttons is half a button height, e.g. 120 px buttons are spaced 60
        // px apart.
        Dim Dim_separation = new Dim(Dim.Type.PX, h/2);

        group = ButtonGroupFactory.vertical(
                (ButtonGroupClient) thisFrag,
                container,
                GroupType.PUSH,
                ID_GROUP,
                Dim_width,
                Dim_height,
                Dim_separation,
                Align.CENTER_CENTER,
                PADDING[0],
                PADDING[1],
                PADDING[2],
                PADDING[3],
                txt,
                Globals.ALMOST_BLACK,
                SCALE,
                SCALE);
        group.configureBackground();
        group.place();

        // Exactly one button is disabled, so export can only start when the importer package was
        // found.
        if(mmsInstalled) group.setEnabled(false, ID_DOWNLOAD);
        else group.setEnabled(false, ID_EXPORT);
    }

    private static void checkMMS(){
        // Cached when the view is created; it is not rechecked until onCreateView runs again.
        mmsInstalled = Globals.isAppInstalled(IMPORTER_PACKAGE, ctx);
    }

    /**********************************/
    /*            Utilities           */
    /**********************************/

    private void export() {
        // get beats contained in my songs
        Globals.saveBeatsContainedInSongs(ctx);

        // pop-out
        launchImporter();
    }

    private void launchImporter() {
        try {
            Intent intent = new Intent();

            Bundle b = new Bundle();

            // Tells the importer to read saved_bars.txt under Globals.BU_DIRECTORY and
            // Globals.BU_FOLDER.
            b.putString("directory", Globals.BU_DIRECTORY);
            b.putString("folder", Globals.BU_FOLDER);
            b.putString("filename", "saved_bars.txt");

            intent.putExtras(b);
            intent.setClassName(IMPORTER_PACKAGE, IMPORTER_ACTIVITY);

            startActivity(intent);

        } catch (Exception e) {
            Globals.open_ack_dialog(getFragmentManager(),
                    "Unable to export the chord progression.");
        }
    }

    /**********************************/
    /*       Standard methods         */
    /**********************************/

    /*
     *       Must have empty constructor
     */

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_export, container, false);

        // Set here rather than in onCreate; loadUI's static helpers read thisFrag and ctx, so
        // these assignments must come before them.
        thisFrag = this;
        ctx  = thisFrag.getActivity().getBaseContext();

        top 		= (LinearLayout) view.findViewById(R.id.top);
        // Qualified with the class name because the container parameter shadows the static field.
        FragmentExport.container = (RelativeLayout) view.findViewById(R.id.container);
        tv 			= (TextView) view.findViewById(R.id.tv);

        checkMMS();

        getSizes();

        return view;
    }

    /**********************************/
    /*         Load the UI            */
    /**********************************/

    @Override
    protected void loadUI() {
        measure();
        makeIntro();
        makeBtns();
    }

    /**********************************/
    /*          Key callbacks         */
    /**********************************/

    @Override
    public void onButtonPressed(int groupID, int id) {

        // The group ID is ignored because this fragment creates only one group; index 0 opens the
        // package's Play Store page and index 1 exports.
        switch(id){
            case ID_DOWNLOAD:
                Funcs.gotoGooglePlay(IMPORTER_PACKAGE, ActivityMain.thisActivity);
                break;
            case ID_EXPORT:
                export();
                break;
        }
    }

    @Override
    public void onButtonReleased(int groupID, int id) {

    }

    @Override
    public void assignBackground(int groupID, int id, View view) {
        ((ViewButton)view).setBgDrawables(Globals.drawables_invalidValue());
    }
}
