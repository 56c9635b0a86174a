/*
 * A screen of four fixed text rows, bound by a small nested adapter that passes taps back with
 * their row position. Tapping the first row uninstalls a fixed package for user 0 through
 * LibAppPluginOps and keeps the screen open. Tapping any other row returns RESULT_OK with a "type"
 * extra of "A", "B" or "C" and closes the screen.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.abs.ui.BaseActivity;
import com.robot.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setupList();
    }

    private void setupList() {
        recyclerView = findViewById(R.id.test_id_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The order of these labels is the position the click handler switches on: 0 for the
        // first, up to 3 for the last.
        List<String> infos = new ArrayList<>();
        infos.add("1.删除微信");
        infos.add("2.分享banner样式A");
        infos.add("3.分享banner样式B");
        infos.add("4.分享banner样式C");

        final TextItemAdapter infoItemAdapter = new TextItemAdapter(infos);
        recyclerView.setAdapter(infoItemAdapter);
        infoItemAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only position 0 leaves the activity open. Positions 1 to 3 each set a result and
                // finish, so the caller gets the type in its result.
                switch (position) {
                    case 0:
                        LibAppPluginOps.uninstallPackageAsUser("com.tencent.mm", 0);
                        break;
                    case 1:
                        Intent intentA = new Intent();
                        intentA.putExtra("type", "A");
                        setResult(Activity.RESULT_OK, intentA);
                        finish();
                        break;
                    case 2:
                        Intent intentB = new Intent();
                        intentB.putExtra("type", "B");
                        setResult(Activity.RESULT_OK, intentB);
                        finish();
                        break;
                    case 3:
                        Intent intentC = new Intent();
                        intentC.putExtra("type", "C");
                        setResult(Activity.RESULT_OK, intentC);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts to TextItemHolder. That
     * works because createItemHolder only ever builds that holder type.
     */
    private static class TextItemAdapter extends RecyclerView.Adapter {

        /**
         * The caller's list is stored as passed, and getItemCount and bindItem read it directly.
         */
        List<String> items;

        /**
         * Must be set before any row is tapped, because bindItem's click handler calls it without
         * a null check.
         */
        private OnItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TextItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }

        public TextItemAdapter(List<String> items) {
            this.items = items;
        }

        public TextItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent and not attached, because RecyclerView adds the holder's
            // view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_test_item, null, false);
            return new TextItemHolder(view);
        }

        /**
         * The position is captured when the row is bound, and each bind sets a new click listener
         * on the row's text view.
         */
        public void bindItem(TextItemHolder holder, final int position) {
            String info = items.get(position);
            holder.textView.setText(info);
            holder.textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's TextView so binding doesn't look it up again.
         */
        class TextItemHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public TextItemHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.test_activity_tv);
            }
        }
    }
}
