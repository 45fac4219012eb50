package unnamed

/**
 * A table of the app's database: the statement that creates it and the statements that move it
 * from one schema version to another. Database runs them.
 */
interface SchemaMigration {
    val createStatement: String

    fun getUpgradeStatements(oldVersion: Int, newVersion: Int): Array<String>
}
