/*
 * Keeps file copies under the app cache, each in a directory named by the SHA-256 hex of its full
 * path and holding the path's last segment. get also finds two flat layouts, hash_name and bare
 * hash, and moves them into the directory layout, while delete and move clean up all three. Every
 * operation runs on the IO dispatcher. Only save carries an etag; get always returns a null one.
 */
package lv.inbox.v2.webdav.storage

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.v2.webdav.data.ExistingFile

class LocalFileStorage(context: Context) : FileStorage {
    private val cacheDir = File(context.cacheDir, "webdav-files").apply { mkdirs() }

    override suspend fun save(tempFile: File, path: String, etag: String?): ExistingFile = withContext(Dispatchers.IO) {
        val fileLocation = pathToFileLocation(path)
        val parentDir = File(cacheDir, fileLocation.hash)
        // A bare-hash file of the oldest layout has this directory's name; the new copy replaces it.
        if (parentDir.isFile) parentDir.delete()
        parentDir.mkdirs()
        val stableFile = File(parentDir, fileLocation.fileName)
        // Overwrite is allowed, so saving the same path twice replaces the earlier copy.
        tempFile.copyTo(stableFile, true)
        ExistingFile(stableFile, path, etag)
    }

    override suspend fun delete(path: String) = withContext(Dispatchers.IO) {
        val fileLocation = pathToFileLocation(path)
        val shard = File(cacheDir, fileLocation.hash)
        File(shard, fileLocation.fileName).delete()
        // Flat copies of the same path are removed too; otherwise a later get would migrate a
        // stale copy back and return a deleted path.
        File(cacheDir, pathToHashedFileName(path)).delete()
        File(cacheDir, pathToLegacyFileName(path)).delete()
        // The shard goes only when nothing is left in it; a null from listFiles leaves it in
        // place.
        if (shard.exists() && shard.listFiles()?.isEmpty() == true) shard.delete()
    }

    override suspend fun move(fromPath: String, toPath: String): Unit = withContext(Dispatchers.IO) {
        val toLocation = pathToFileLocation(toPath)
        // A bare-hash file of the oldest layout for toPath has the shard's name; the moved copy
        // replaces it.
        val toShard = File(cacheDir, toLocation.hash).apply { if (isFile) delete(); mkdirs() }
        val toFile = File(toShard, toLocation.fileName)

        val fromLocation = pathToFileLocation(fromPath)
        // Takes the first existing source, newest layout first, so a directory-layout copy wins
        // over stale flat ones.
        val fromFile = sequenceOf(
            File(File(cacheDir, fromLocation.hash), fromLocation.fileName),
            File(cacheDir, pathToHashedFileName(fromPath)),
            File(cacheDir, pathToLegacyFileName(fromPath)),
        ).firstOrNull { it.isFile }

        // With no source, nothing is moved; renameTo's result is ignored, and the source shard
        // directory is left behind.
        fromFile?.renameTo(toFile)

        // Removes flat copies under the destination path so they don't outlive the moved file.
        File(cacheDir, pathToHashedFileName(toPath)).delete()
        File(cacheDir, pathToLegacyFileName(toPath)).delete()
    }

    /**
     * Checks layouts newest first, returns the file in the directory layout, or null if no layout
     * holds the path.
     */
    override suspend fun get(path: String): ExistingFile? = withContext(Dispatchers.IO) {
        val fileLocation = pathToFileLocation(path)
        val sharded = File(File(cacheDir, fileLocation.hash), fileLocation.fileName)
        if (sharded.exists()) {
            return@withContext ExistingFile(sharded, path, etag = null)
        }

        // Files stored in older flat layouts are migrated into the sharded layout on access
        val flatFlat = File(cacheDir, pathToHashedFileName(path))
        if (flatFlat.exists()) {
            val shard = File(cacheDir, fileLocation.hash).apply { mkdirs() }
            val newFile = File(shard, fileLocation.fileName)
            flatFlat.copyTo(newFile, true)
            flatFlat.delete()
            return@withContext ExistingFile(newFile, path, etag = null)
        }

        val legacyFlat = File(cacheDir, pathToLegacyFileName(path))
        // isFile rather than exists, because after migration this same name is the shard
        // directory.
        if (legacyFlat.isFile) {
            // The bare-hash file has the shard directory's name, so it is moved aside first.
            val staged = File(cacheDir, "${fileLocation.hash}.migrating")
            legacyFlat.renameTo(staged)
            val shard = File(cacheDir, fileLocation.hash).apply { mkdirs() }
            val newFile = File(shard, fileLocation.fileName)
            staged.copyTo(newFile, true)
            staged.delete()
            return@withContext ExistingFile(newFile, path, etag = null)
        }

        return@withContext null
    }

    private fun pathToFileLocation(path: String): FileLocation {
        // Example: "a/b/" ends in '/', so its name becomes "file"; "a/b.txt" gives "b.txt".
        val fileName = path.substringAfterLast('/').ifBlank { "file" }
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the hash is always 64
        // characters.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest(path.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return FileLocation(hash, fileName)
    }

    private fun pathToHashedFileName(path: String): String {
        val loc = pathToFileLocation(path)
        return "${loc.hash}_${loc.fileName}"
    }

    /**
     * Same digest as FileLocation.hash, so this legacy name equals the shard directory's name.
     */
    private fun pathToLegacyFileName(path: String): String =
        MessageDigest.getInstance("SHA-256").digest(path.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
