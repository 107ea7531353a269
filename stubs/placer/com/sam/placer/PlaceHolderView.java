// Stand-in for the PlaceHolderView library, which no registry serves: a scrolling list
// (RecyclerView) of plain holder objects. Each holder's @Layout is inflated, its @View fields
// are set, its @Click methods wired and its @Resolve methods called.
package com.sam.placer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sam.placer.annotations.Click;
import com.sam.placer.annotations.Layout;
import com.sam.placer.annotations.Resolve;
import com.sam.placer.annotations.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's PlaceHolderView, which is itself a RecyclerView, this stub is a FrameLayout
 * whose single child is the RecyclerView, so callers reach the list with getChildAt(0).
 */
public class PlaceHolderView extends FrameLayout {
    private final List<Object> holders = new ArrayList<>();
    private final RecyclerView list;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return holders.get(position).getClass().getAnnotation(Layout.class).value();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bind(holders.get(position), viewHolder.itemView);
        }

        @Override
        public int getItemCount() {
            return holders.size();
        }
    };

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        addView(list);
    }

    public PlaceHolderView addView(Object holder) {
        holders.add(holder);
        adapter.notifyItemInserted(holders.size() - 1);
        return this;
    }

    /**
     * Empties the list of holders.
     */
    @Override
    public void removeAllViews() {
        holders.clear();
        adapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getViewAdapter() {
        return adapter;
    }

    /**
     * Lets a SwipeRefreshLayout around this view see where the list is scrolled.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return list.canScrollVertically(direction);
    }

    private static void bind(Object holder, android.view.View itemView) {
        try {
            for (Field field : holder.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(View.class)) {
                    field.setAccessible(true);
                    field.set(holder, itemView.findViewById(field.getAnnotation(View.class).value()));
                }
            }
            for (Method method : holder.getClass().getDeclaredMethods()) {
                method.setAccessible(true);
                if (method.isAnnotationPresent(Click.class)) {
                    itemView.findViewById(method.getAnnotation(Click.class).value()).setOnClickListener(v -> invoke(method, holder));
                }
                if (method.isAnnotationPresent(Resolve.class)) {
                    invoke(method, holder);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method method, Object holder) {
        try {
            method.invoke(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
