package miveren.hlibs.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miveren.hlibs.java.A2;

/**
 * Shows mDataset with one layoutId row per item. Each row is inflated inside its own FrameLayout,
 * and binder gets that row view, its position and its item.
 */
public class LazyCardViewAdapter<T> extends RecyclerView.Adapter<LazyCardViewAdapter.Holder> {

  public List<T> mDataset = new ArrayList<>();
  private final int layoutId;
  private final A2<View, Integer, T> binder;

  public LazyCardViewAdapter(int layoutId, A2<View, Integer, T> binder) {
    this.layoutId = layoutId;
    this.binder = binder;
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    FrameLayout frame = new FrameLayout(parent.getContext());
    frame.setLayoutParams(new RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    LayoutInflater.from(parent.getContext()).inflate(layoutId, frame, true);
    return new Holder(frame);
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    binder.a(((FrameLayout) holder.itemView).getChildAt(0), position, mDataset.get(position));
  }

  @Override
  public int getItemCount() {
    return mDataset.size();
  }

  public static class Holder extends RecyclerView.ViewHolder {
    Holder(View view) {
      super(view);
    }
  }
}
