package galbetia.matrix.app;

/**
 * The payload of a "classData" push; no field of it is read yet.
 */
public class ClassData {
}
