<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Users</title>
</head>
<body>
<h1>Users</h1>
<% if (request.getAttribute("message") != null) { %>
<pre style="color: ${message.color}">${message.text}</pre>
<% } %>
<form method="post" action="UserCRUD">
    <p><label>id <input name="id"></label></p>
    <p><label>nom <input name="nom"></label></p>
    <p><label>prenom <input name="prenom"></label></p>
    <p><label>email <input name="email"></label></p>
    <p><label>password <input name="password" type="password"></label></p>
    <p><label>dateNaissance <input name="dateNaissance" placeholder="yyyy-MM-dd"></label></p>
    <p>
        <button name="crud" value="addUser">Add</button>
        <button name="crud" value="updateUser">Update</button>
        <button name="crud" value="delUser">Delete</button>
        <button name="crud" value="getAll">List all</button>
    </p>
</form>
<form method="post" action="UserCRUD">
    <input type="hidden" name="crud" value="search">
    <select name="searchByVal">
        <option value="email">email</option>
        <option value="id">id</option>
        <option value="nom">nom</option>
        <option value="prenom">prenom</option>
    </select>
    <input name="searchWhatVal">
    <button>Search</button>
</form>
</body>
</html>
