/* Stand-in for ZoomPreviewPicture (see com.previewlibrary.GPreviewBuilder): an image the preview shows. */
package com.previewlibrary.enitity;

public interface IThumbViewInfo {

    String getUrl();
}
