package app.data.api.model;

public class Meta {
}
