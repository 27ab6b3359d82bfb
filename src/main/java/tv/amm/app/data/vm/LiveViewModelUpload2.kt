/*
 * Routes an upload result into the model. When shop is true, shopUpload receives it; otherwise
 * upload does, and never both.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.Upload

internal class LiveViewModelUpload2(private val shop: Boolean, val model: LiveViewModel) :
    (Upload) -> Unit {

    override fun invoke(upload: Upload) {
        if (shop) {
            model.shopUpload.value = upload
        } else {
            model.upload.value = upload
        }
    }
}
