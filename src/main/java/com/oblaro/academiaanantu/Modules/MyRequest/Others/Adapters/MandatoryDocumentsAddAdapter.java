/*
 * Lists MandatoryDocument_Dto rows in the shared voluntary_doc_items layout, showing the
 * attachment block only when the dto asks for it. Removal is not done here: the tap goes to the
 * RemoveItem callback, so the owner must change the list and refresh the adapter itself.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.MandatoryDocument_Dto;
import com.oblaro.academiaanantu.R;
import com.oblaro.academiaanantu.Utils.ProjectUtils;

import java.util.ArrayList;

/** The mandatory documents of a request: each name, and once uploaded its file with a remove icon. */
public class MandatoryDocumentsAddAdapter extends ArrayAdapter<MandatoryDocument_Dto> {

    /** Told when the user removes a row's upload. */
    public interface RemoveItem {
        void onClickRemove(int pos, MandatoryDocument_Dto dto);
    }

    private final ArrayList<MandatoryDocument_Dto> list;
    private final RemoveItem removeItem;

    public MandatoryDocumentsAddAdapter(Context context, ArrayList<MandatoryDocument_Dto> list, RemoveItem removeItem) {
        // Resource 0 works because getView inflates its own layout; getView reads the field, so
        // the owner must update this same list.
        super(context, 0, list);
        this.list = list;
        this.removeItem = removeItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text, visibility and listener, so every one of them is set
        // again below on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.voluntary_doc_items, parent, false);
        }
        MandatoryDocument_Dto dto = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvItem)).setText(dto.getValue());
        View attachment = convertView.findViewById(R.id.llAttachment);
        attachment.setVisibility(dto.isShowDocName() ? View.VISIBLE : View.GONE);
        String path = ProjectUtils.getCorrectedString(dto.getPath());
        // The file name is the text after the last slash: "docs/a/b.pdf" gives "b.pdf", and a path
        // with no slash (lastIndexOf -1, so substring(0)) is kept whole.
        String name = path.substring(path.lastIndexOf("/") + 1);
        ((TextView) convertView.findViewById(R.id.tvAttachment)).setText(name);
        ((ImageView) convertView.findViewById(R.id.ivAttachment)).setImageResource(ProjectUtils.showDocIcon(name));
        // The listener captures this call's position and dto and is replaced on each bind, so a
        // recycled row reports its current item.
        convertView.findViewById(R.id.ivCancel).setOnClickListener(v -> removeItem.onClickRemove(position, dto));
        return convertView;
    }
}
