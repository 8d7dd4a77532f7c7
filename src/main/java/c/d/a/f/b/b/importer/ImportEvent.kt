package c.d.a.f.b.b.importer

import java.io.InputStream

sealed class ImportEvent {
    /**
     * @param inputStream the backup to import.
     */
    class StartImport(val inputStream: InputStream) : ImportEvent()
}
