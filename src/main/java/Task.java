/**
 * Named unit of work; the task runner can remove it by this name.
 */
public abstract class Task {

    public String name;

   
    public abstract void run();

    
    public Task( String taskName )
    {
        this.name = taskName;
    }
}
