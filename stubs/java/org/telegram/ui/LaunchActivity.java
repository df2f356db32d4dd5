package org.telegram.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaldafen.ozvbazdidgir.GlobalVar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.tgnet.ConnectionsManager;

import java.util.ArrayList;

/**
 * Stand-in for the Telegram client's main screen, which opens the https://t.me/channel links the
 * app sends to its own package: it lists that channel's posts, and a tap hands the chosen post
 * back through GlobalVar and closes, as the app's post pick expects.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String username = link == null ? "" : link.getLastPathSegment();
        final JSONArray posts = ConnectionsManager.getInstance(0).getChannelPosts(username);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            rows.add("#" + post.optInt("id") + "  " + post.optString("text") + "  (" + post.optInt("views") + ")");
        }
        setTitle("@" + username);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GlobalVar gv = GlobalVar.getInstanse();
                try {
                    JSONObject post = posts.getJSONObject(position);
                    gv.idPost = post.getInt("id");
                    gv.msgPost = post.getString("text");
                    gv.msgView = post.getInt("views");
                } catch (JSONException e) {
                    return;
                }
                gv.canReturn = true;
                finish();
            }
        });
        setContentView(list);
    }
}
