// Stand-in for the maker's cs.android framework: an adapter filling a list or grid with row views, written from its callers in src/main/java.
package cs.android.view.list;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cs.android.view.CSRowView;
import cs.android.viewbase.CSView;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWithWith;
import cs.java.collections.CSList;

/**
 * Rows are made by the factory per view type and reused; the item id is the position.
 */
public class CSListController<T> extends BaseAdapter
{
    public interface Factory<T>
    {
        CSRowView<T> create(int viewType);
    }

    public interface PositionViewType
    {
        int viewType(int position);
    }

    private final CSViewController _parent;
    private final AbsListView _list;
    private final Factory<T> _factory;
    private CSList<T> _data = new CSList<>();
    private int _viewTypes = 1;
    private PositionViewType _positionViewType;
    private CSView<View> _emptyView;

    public CSListController(CSViewController parent, int listViewId, Factory<T> rowFactory)
    {
        _parent = parent;
        _list = parent.findView(listViewId);
        _factory = rowFactory;
        _list.setAdapter(this);
    }

    public CSListController<T> viewTypes(int count)
    {
        _viewTypes = count;
        // The list reads the type count when the adapter is set.
        _list.setAdapter(this);
        return this;
    }

    public CSListController<T> positionViewType(PositionViewType positionViewType)
    {
        _positionViewType = positionViewType;
        return this;
    }

    @SuppressWarnings("unchecked")
    public CSListController<T> onItemClick(CSRunWithWith<Integer, CSRowView<T>> onClick)
    {
        _list.setOnItemClickListener((list, view, position, id) -> onClick.run(position, (CSRowView<T>) view.getTag()));
        return this;
    }

    /**
     * Shows a copy of the data, so later changes reach the list only through the next reload.
     */
    public void reload(CSList<T> data)
    {
        _data = new CSList<>(data);
        notifyDataSetChanged();
    }

    public CSView<View> setEmptyView(int viewId)
    {
        _emptyView = _parent.view(viewId);
        _list.setEmptyView(_emptyView.asView());
        return _emptyView;
    }

    public CSView<View> emptyView()
    {
        return _emptyView;
    }

    public void setEmptyText(int emptyViewId, String text)
    {
        setEmptyView(emptyViewId).text(text);
    }

    public AbsListView asAbsListView()
    {
        return _list;
    }

    public ListView asListView()
    {
        return (ListView) _list;
    }

    public CSList<T> getCheckedRows()
    {
        CSList<T> rows = new CSList<>();
        SparseBooleanArray checked = _list.getCheckedItemPositions();
        if (checked == null) return rows;
        for (int index = 0; index < checked.size(); index++)
            if (checked.valueAt(index) && checked.keyAt(index) < _data.size()) rows.add(_data.get(checked.keyAt(index)));
        return rows;
    }

    public void checkAll()
    {
        for (int position = 0; position < _data.size(); position++) _list.setItemChecked(position, true);
    }

    public void unCheckAll()
    {
        _list.clearChoices();
        _list.requestLayout();
    }

    public T dataAt(int index)
    {
        return _data.at(index);
    }

    public int size()
    {
        return _data.size();
    }

    @Override
    public int getCount()
    {
        return _data.size();
    }

    @Override
    public T getItem(int position)
    {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return _viewTypes;
    }

    @Override
    public int getItemViewType(int position)
    {
        return _positionViewType == null ? 0 : _positionViewType.viewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CSRowView<T> row = convertView != null ? (CSRowView<T>) convertView.getTag() : _factory.create(getItemViewType(position));
        row.load(_data.get(position));
        return row.asView();
    }
}
