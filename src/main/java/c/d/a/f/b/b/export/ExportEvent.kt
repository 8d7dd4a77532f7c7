package c.d.a.f.b.b.export

import java.io.OutputStream

sealed class ExportEvent {
    /**
     * @param outputStream where the export needs to go.
     */
    class StartExport(val outputStream: OutputStream, val fileName: String) : ExportEvent()
}
