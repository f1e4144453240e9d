package app.upload;

public class UploaderTaskDeal {
}
