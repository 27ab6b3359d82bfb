package tv.amm.app.ui.home
