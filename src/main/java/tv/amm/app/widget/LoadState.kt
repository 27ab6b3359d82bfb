package tv.amm.app.widget

/**
 * Paging state of a list: Loading while a next page is fetched, Success after a page arrived,
 * End once the last page has been read.
 */
enum class LoadState {
    Loading, Success, End
}
