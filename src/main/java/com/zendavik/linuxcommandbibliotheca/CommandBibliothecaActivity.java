/*
 * Loads command names and descriptions from two parallel string arrays into Command items, shows
 * them in a two-line list, and narrows that list as the search field changes. Each text change
 * passes the whole query to the ArrayAdapter filter, which matches against Command.toString, so
 * words of the description can be found as well as the command. The result starts as
 * RESULT_CANCELED. A tap replaces it with RESULT_OK and an intent carrying the tapped command and
 * the encoded icon, then closes the screen.
 */
package com.zendavik.linuxcommandbibliotheca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

/**
 * A searchable list of Linux commands (R.array.linux_commands with the parallel
 * R.array.linux_command_descriptions). Picking one returns RESULT_OK with the command in
 * EXTRA_COMMAND and the library's icon (Base64) in EXTRA_ICON; going back returns RESULT_CANCELED.
 */
public class CommandBibliothecaActivity extends AppCompatActivity {

    /**
     * Keys of the extras in the result intent; the caller reads the chosen command and the icon
     * under them.
     */
    public static final String EXTRA_COMMAND = "extra_command";
    public static final String EXTRA_ICON = "extra_icon";

    /**
     * toString is what the list filter searches: the command and its description.
     */
    static class Command {
        final String command;
        final String description;

        Command(String command, String description) {
            this.command = command;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's filter lowercases this string and keeps an item when the whole
            // string, or any of its space-separated words, starts with the lowercased query. So
            // typing "dir" also keeps a command whose description has a word starting with "dir".
            return command + " " + description;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_bibliotheca);
        setTitle(R.string.linux_commands);
        // Set first, so leaving by back before any tap returns RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED);

        String[] commands = getResources().getStringArray(R.array.linux_commands);
        String[] descriptions = getResources().getStringArray(R.array.linux_command_descriptions);
        ArrayList<Command> items = new ArrayList<>();
        // The loop runs over commands, so descriptions must have at least as many entries or
        // descriptions[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < commands.length; i++) {
            items.add(new Command(commands[i], descriptions[i]));
        }

        final ArrayAdapter<Command> adapter = new ArrayAdapter<Command>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super inflates or reuses the row and writes toString into text1. Both texts are
                // then overwritten so the command and its description show on separate lines.
                View view = super.getView(position, convertView, parent);
                Command item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.command);
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.description);
                return view;
            }
        };

        ListView list = (ListView) findViewById(R.id.lvCommands);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // getItem reads the adapter's current, possibly filtered list, so position maps to
                // the row the user actually tapped.
                result.putExtra(EXTRA_COMMAND, adapter.getItem(position).command);
                result.putExtra(EXTRA_ICON, Utils.getBase64String(CommandBibliothecaActivity.this, R.drawable.icon_linux));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        ((EditText) findViewById(R.id.etCommandSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously. An empty query brings back the full list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
