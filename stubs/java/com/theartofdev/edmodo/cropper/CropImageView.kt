// Stand-in for Android Image Cropper's view type (com.theartofdev.edmodo.cropper, not served here):
// only the output sizing choices the app names.
package com.theartofdev.edmodo.cropper

class CropImageView private constructor() {
    enum class RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }
}
