package com.belvonor.cloudphone.ui.file;

import android.view.View;

import java.util.List;

/**
 * The lists that show scanned files take a new list through this.
 */
public interface FileInfoAdapterInterface {
    void setFileInfos(List<FileInfo> fileInfos);

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
