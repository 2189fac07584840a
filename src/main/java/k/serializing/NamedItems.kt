package k.serializing

/**
 * Item'ы с таким интерфейсом указывать в коллекции имя поля
 */
interface NamedItems {

}
