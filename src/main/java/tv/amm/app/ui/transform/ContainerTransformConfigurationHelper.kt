package tv.amm.app.ui.transform

/**
 * Holds the container-transform settings of the shared-element transitions that MainActivity
 * enables. MainActivity keeps one in its companion while it lives; nothing reads a setting yet.
 */
class ContainerTransformConfigurationHelper
